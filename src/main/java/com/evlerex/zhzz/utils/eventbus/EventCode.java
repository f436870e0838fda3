package com.evlerex.zhzz.utils.eventbus;

/**
 * Each area gets its own thousand block: 1xxx MQTT, 2xxx H5, 3xxx fragment, 4xxx conference, 5xxx
 * login, 6xxx call. Values must stay unique across all blocks.
 */
public class EventCode {
  /**
   * MQTT Event Code.
   */
  public final static int EVENT_MQTT_PUBLISH = 1000;
  public final static int EVENT_MQTT_RECEIVE = 1001;

  /**
   * H5 Event Code.
   */
  public final static int EVENT_H5_UPDATE_TITLE = 2001;
  public final static int EVENT_H5_SHOW_TOOLBAR = 2002;
  public final static int EVENT_H5_DOWNLOAD_FILE = 2005;
  public final static int EVENT_H5_SHOW_SUB_TITLE = 2006;
  public final static int EVENT_H5_HIDE_SUB_TITLE = 2007;

  /**
   * Fragment Event Code
   */
  public static final int EVENT_FRAGMENT_UPDATE_TITLE = 3001;
  public static final int EVENT_UPDATE_USER_INFO = 3002;

  public static final int EVENT_REQUEST_STATIC_DATA = 3005;

  /**
   * UI Conference event code
   */
  public static final int EVENT_UI_CONF_DETAIL = 4001;
  public static final int EVENT_JOIN_CONF = 4002;

  /**
   * login event code
   */
  public static final int EVENT_OFF_LINE = 5001;

  /**
   * ESDK Call event code
   */
  public static final int EVENT_ESDK_CALL_COMING_INFO = 6001;
}

/*
 * Holds fixed lookup tables for events and areas. It maps a selected list index to an event type
 * code and a sub-type code, maps an area name to its area code, and loads the matching display
 * arrays from resources. The static block fills the maps when the class loads, and mapSubEventCode
 * builds on mapEventCode. The index order of EVENT_MAIN_TYPE_CODE must therefore match the order
 * of the sub-type arrays and of the resource lists. The nested classes only hold status strings.
 */
package com.evlerex.zhzz.utils;

import android.content.Context;
import android.util.Log;

import com.evlerex.zhzz.R;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private static final String TAG = "DataMap";

    public static final String AREA_SICHUANG = "四川省";
    public static final String AREA_ZIGONG = "自贡市";

    private static Map<String, EventState> sDataEventStateMap;
    private static Map<String, String[]> sDataEventMap = new HashMap<>();
    private static Map<String, String> sAreaMap;

    /* 事件类型 */
    public static String[] EVENT_MAIN_TYPE_CODE = {"EVENT_CATALOG_SAFE", "EVENT_CATALOG_ENVI"};
    public static String[] EVENT_SUB_TYPE_SECURITY_CODE = {"SAFE_FIRE", "SAFE_EARTHQUAKE"};
    public static String[] EVENT_SUB_TYPE_ENVI_CODE = {"ENVI_WATER_POLLUTE", "ENVI_TRASH_POLLUTE"};

    static {
        // Each main type code points to its sub-type code array, which mapSubEventCode then
        // indexes.
        sDataEventMap.put(EVENT_MAIN_TYPE_CODE[0], EVENT_SUB_TYPE_SECURITY_CODE);
        sDataEventMap.put(EVENT_MAIN_TYPE_CODE[1], EVENT_SUB_TYPE_ENVI_CODE);

        sAreaMap = new HashMap<>();
        sAreaMap.put(AREA_ZIGONG, "510300000000");
        sAreaMap.put(AREA_SICHUANG, "510000000000");
    }

    public static String[] getEventType(Context context) {
        return context.getResources().getStringArray(R.array.event_type);
    }

    public static class EventState {
        /*网格员接收事件*/
        public static final String RECEIVE = "receive";
        public static final String REFUSE_ACCEPT = "refuseAccept";//拒绝接收事件

        public static final String NOT_HANDLE = "notHandle";//不处理
        public static final String HANDING = "handing";//处理中

        public static final String WAIT_RECEIVE = "waitReceive";//待接收
        public static final String DISMISSAL = "dismissal";//提交领导撤销

        public static final String CHECKING = "checking";//核查中

        public static final String CHECK = "check";//提交核查
        public static final String CHECKING_OVER = "checkOver";//核查完成

        public static final String REPORT_LEADER = "reportLeader";//提交领导
        public static final String NOT_PASS = "notPass";//驳回，核查未通过

        public static final String REPLAY_OVER = "replayOver";//反馈完成

        public static final String CLOSE_EVENT = "closeEvent";       //结束事件
    }

    public static class EventStatus {
        public static final String WAIT_HANDLE = "waitHandle";
        public static final String HANDLING = "handling";
        public static final String END = "end";
    }

    public static class EventHandleState {
        public static final String RECEIVE = "receive";
        public static final String REFUSE = "refuse";
        public static final String WAIT_RECEIVE = "waitReceive";
        public static final String SUBMIT = "submit";
    }


    /**
     * Looks up the exact area name; any name not put in the static block returns null.
     */
    public static String getAreaCode(String areaName) {
        return sAreaMap.get(areaName);
    }


    /**
     * An index outside the array throws, is caught and logged, and the empty string is returned
     * instead; for example 0 gives EVENT_CATALOG_SAFE and 2 gives "".
     */
    public static String mapEventCode(int eventIndex) {
        String result = "";
        try {
            result = EVENT_MAIN_TYPE_CODE[eventIndex];
        } catch (Exception e) {
            Log.e(TAG, "No event code found.");
        }
        return result;
    }

    /**
     * 获取子事件类别
     */
    public static String[] getEventSubType(Context context, int pos) {
        // Positions 0 and 1 follow the EVENT_MAIN_TYPE_CODE order; any other position returns
        // null.
        if (pos == 0) {
            return context.getResources().getStringArray(R.array.subtype_security);
        } else if (pos == 1) {
            return context.getResources().getStringArray(R.array.subtype_environment);
        }
        return null;
    }

    public static String mapSubEventCode(int eventIndex, int subEventIndex) {
        String result = "";
        try {
            String code = DataMap.mapEventCode(eventIndex);
            // For example (1, 0) gives EVENT_CATALOG_ENVI and then ENVI_WATER_POLLUTE. A bad main
            // index yields "", so the map lookup returns null and the array access throws, and the
            // result stays "". A bad sub index throws as well, with the same result.
            result = sDataEventMap.get(code)[subEventIndex];
        } catch (Exception e) {
            Log.e(TAG, "No event code found.");
        }
        return result;
    }


}

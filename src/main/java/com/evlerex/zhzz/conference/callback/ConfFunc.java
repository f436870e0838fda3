package com.evlerex.zhzz.conference.callback;

import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcast;
import com.huawei.opensdk.demoservice.IConfNotify;

/**
 * Re-sends the SDK's conference events as local broadcasts carrying the CallInfo (received by
 * ESdkBLL, which opens the conference screen).
 */
public class ConfFunc implements IConfNotify {
    private static final ConfFunc INSTANCE = new ConfFunc();

    public static ConfFunc getInstance() {
        return INSTANCE;
    }

    @Override
    public void onConfEventNotify(ConfEvent event, Object params) {
        if (event == ConfEvent.CONF_CALL_CONNECTED) {
            LocBroadcast.getInstance().sendBroadcast("com.huawei.opensdk.conf.confcallconnected", params);
        }
    }
}

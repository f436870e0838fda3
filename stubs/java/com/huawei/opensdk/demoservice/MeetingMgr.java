// Stand-in for the Huawei eSDK MeetingMgr (conference service): announces the conference calls CallMgr connects.
package com.huawei.opensdk.demoservice;

import android.os.Handler;
import android.os.Looper;

import com.huawei.opensdk.callmgr.CallInfo;

public class MeetingMgr {
    private static final MeetingMgr INSTANCE = new MeetingMgr();

    private IConfNotify mNotify;

    public static MeetingMgr getInstance() {
        return INSTANCE;
    }

    public void regConfServiceNotification(IConfNotify notify) {
        mNotify = notify;
    }

    /**
     * Called by CallMgr when a video call into a conference is connected.
     */
    public void onConfCallConnected(final CallInfo callInfo) {
        final IConfNotify notify = mNotify;
        if (notify == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notify.onConfEventNotify(IConfNotify.ConfEvent.CONF_CALL_CONNECTED, callInfo);
            }
        });
    }
}

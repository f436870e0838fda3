package com.evlerex.zhzz.conference.callback;

import com.huawei.opensdk.callmgr.ICallNotify;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcast;

/**
 * Re-sends the SDK's call events as local broadcasts carrying the CallInfo (received by ESdkBLL
 * and the call screens) and keeps the microphone state of the current call.
 */
public class CallFunc implements ICallNotify {
    private static final CallFunc INSTANCE = new CallFunc();

    private boolean mMuteStatus = false;

    public static CallFunc getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCallEventNotify(CallEvent event, Object params) {
        switch (event) {
            case CALL_COMING:
                LocBroadcast.getInstance().sendBroadcast("com.huawei.opensdk.call.coming", params);
                break;
            case CALL_CONNECTED:
                LocBroadcast.getInstance().sendBroadcast("com.huawei.opensdk.call.connected", params);
                break;
            case CALL_ENDED:
                // the next call starts with the microphone on
                mMuteStatus = false;
                LocBroadcast.getInstance().sendBroadcast("com.huawei.opensdk.call.end", params);
                break;
            case ADD_LOCAL_VIEW:
                LocBroadcast.getInstance().sendBroadcast("com.huawei.opensdk.call.addlocalview", params);
                break;
            case DEL_LOCAL_VIEW:
                LocBroadcast.getInstance().sendBroadcast("com.huawei.opensdk.call.dellocalview", params);
                break;
        }
    }

    public boolean isMuteStatus() {
        return mMuteStatus;
    }

    public void setMuteStatus(boolean muteStatus) {
        mMuteStatus = muteStatus;
    }
}

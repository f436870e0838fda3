// Stand-in for the Huawei eSDK call notification interface (what CallMgr reports to the app).
package com.huawei.opensdk.callmgr;

public interface ICallNotify {
    enum CallEvent { CALL_COMING, CALL_CONNECTED, CALL_ENDED, ADD_LOCAL_VIEW, DEL_LOCAL_VIEW }

    /**
     * Called on the main thread with the CallInfo of the call concerned.
     */
    void onCallEventNotify(CallEvent event, Object params);
}

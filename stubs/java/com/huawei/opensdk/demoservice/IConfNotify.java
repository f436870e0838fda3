// Stand-in for the Huawei eSDK conference notification interface (what MeetingMgr reports to the app).
package com.huawei.opensdk.demoservice;

public interface IConfNotify {
    enum ConfEvent { CONF_CALL_CONNECTED }

    /**
     * Called on the main thread with the CallInfo of the conference call.
     */
    void onConfEventNotify(ConfEvent event, Object params);
}

// Stand-in for the Huawei eSDK login notification interface (what LoginMgr reports to the app).
package com.huawei.opensdk.loginmgr;

public interface ILoginNotify {
    enum LoginEvent { LOGIN_SUCCESS, LOGIN_FAILED, LOGOUT }

    /**
     * Called on the main thread; description is the account on success, the reason on failure.
     */
    void onLoginEventNotify(LoginEvent event, String description);
}

/*
 * Turns login callbacks into local broadcasts through one shared instance. Each handled event gets
 * its own action, with the SDK's description string as the payload.
 */
package com.evlerex.zhzz.conference.callback;

import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcast;
import com.huawei.opensdk.loginmgr.ILoginNotify;

/**
 * Re-sends the SDK's login results as local broadcasts (received by ESdkBLL).
 */
public class LoginFunc implements ILoginNotify {
    private static final LoginFunc INSTANCE = new LoginFunc();

    public static LoginFunc getInstance() {
        return INSTANCE;
    }

    @Override
    public void onLoginEventNotify(LoginEvent event, String description) {
        // Only the three cases below are forwarded; any other LoginEvent sends nothing.
        switch (event) {
            case LOGIN_SUCCESS:
                LocBroadcast.getInstance().sendBroadcast("com.huawei.opensdk.login.success", description);
                break;
            case LOGIN_FAILED:
                LocBroadcast.getInstance().sendBroadcast("com.huawei.opensdk.login.failed", description);
                break;
            case LOGOUT:
                LocBroadcast.getInstance().sendBroadcast("com.huawei.opensdk.login.logout", description);
                break;
        }
    }
}

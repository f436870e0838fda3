// Stand-in for the Huawei eSDK LoginMgr (SIP account login to the conference server): no server is contacted; the parameters are checked and the result is announced on the main thread.
package com.huawei.opensdk.loginmgr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class LoginMgr {
    private static final LoginMgr INSTANCE = new LoginMgr();

    private ILoginNotify mNotify;
    /**
     * The account logged in; null while logged out.
     */
    private volatile String mAccount;

    public static LoginMgr getInstance() {
        return INSTANCE;
    }

    public void regLoginEventNotification(ILoginNotify notify) {
        mNotify = notify;
    }

    public void login(LoginParam param) {
        boolean valid = !TextUtils.isEmpty(param.getServerUrl())
                && param.getServerPort() > 0 && param.getServerPort() <= 65535
                && !TextUtils.isEmpty(param.getUserName()) && param.getPassword() != null;
        mAccount = valid ? param.getUserName() : null;
        if (valid) {
            announce(ILoginNotify.LoginEvent.LOGIN_SUCCESS, param.getUserName());
        } else {
            announce(ILoginNotify.LoginEvent.LOGIN_FAILED, "invalid server, port or account");
        }
    }

    public void logout() {
        if (mAccount != null) {
            mAccount = null;
            announce(ILoginNotify.LoginEvent.LOGOUT, "");
        }
    }

    public boolean isLogin() {
        return mAccount != null;
    }

    private void announce(final ILoginNotify.LoginEvent event, final String description) {
        final ILoginNotify notify = mNotify;
        if (notify == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notify.onLoginEventNotify(event, description);
            }
        });
    }
}

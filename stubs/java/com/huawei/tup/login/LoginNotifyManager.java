// Stand-in for the Huawei TUP login notification dispatcher (LoginNotifyManager): hands each notification to its callback.
package com.huawei.tup.login;

public class LoginNotifyManager {
    private final LoginNotifyCallback callback;

    public LoginNotifyManager(LoginNotifyCallback callback) {
        this.callback = callback;
    }

    public void OnCallback(int notifyId, String msg) {
        if (callback != null) {
            callback.onNotify(notifyId, msg);
        }
    }
}

// Stand-in for the Huawei TUP login notification callback (LoginNotifyCallback).
package com.huawei.tup.login;

public interface LoginNotifyCallback {
    /** One login notification: its id (module in the high 16 bits) and its JSON text. */
    void onNotify(int notifyId, String msg);
}

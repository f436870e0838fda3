// Stand-in for the Huawei TUP ctd notification callback (CtdNotifyCallback).
package com.huawei.tup.ctd;

public interface CtdNotifyCallback {
    /** One ctd notification: its id (module in the high 16 bits) and its JSON text. */
    void onNotify(int notifyId, String msg);
}

// Stand-in for the Huawei TUP confctrl notification callback (ConfctrlNotifyCallback).
package com.huawei.tup.confctrl;

public interface ConfctrlNotifyCallback {
    /** One confctrl notification: its id (module in the high 16 bits) and its JSON text. */
    void onNotify(int notifyId, String msg);
}

// Stand-in for the Huawei TUP confctrl notification dispatcher (ConfctrlNotifyManager): hands each notification to its callback.
package com.huawei.tup.confctrl;

public class ConfctrlNotifyManager {
    private final ConfctrlNotifyCallback callback;

    public ConfctrlNotifyManager(ConfctrlNotifyCallback callback) {
        this.callback = callback;
    }

    public void OnCallback(int notifyId, String msg) {
        if (callback != null) {
            callback.onNotify(notifyId, msg);
        }
    }
}

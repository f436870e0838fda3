// Stand-in for the Huawei TUP ctd notification dispatcher (CtdNotifyManager): hands each notification to its callback.
package com.huawei.tup.ctd;

public class CtdNotifyManager {
    private final CtdNotifyCallback callback;

    public CtdNotifyManager(CtdNotifyCallback callback) {
        this.callback = callback;
    }

    public void OnCallback(int notifyId, String msg) {
        if (callback != null) {
            callback.onNotify(notifyId, msg);
        }
    }
}

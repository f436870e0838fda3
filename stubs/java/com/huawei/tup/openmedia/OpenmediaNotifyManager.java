// Stand-in for the Huawei TUP openmedia notification dispatcher (OpenmediaNotifyManager): hands each notification to its callback.
package com.huawei.tup.openmedia;

public class OpenmediaNotifyManager {
    private final OpenmediaNotifyCallback callback;

    public OpenmediaNotifyManager(OpenmediaNotifyCallback callback) {
        this.callback = callback;
    }

    public void OnCallback(int notifyId, String msg) {
        if (callback != null) {
            callback.onNotify(notifyId, msg);
        }
    }
}

// Stand-in for the Huawei TUP openmedia notification callback (OpenmediaNotifyCallback).
package com.huawei.tup.openmedia;

public interface OpenmediaNotifyCallback {
    /** One openmedia notification: its id (module in the high 16 bits) and its JSON text. */
    void onNotify(int notifyId, String msg);
}

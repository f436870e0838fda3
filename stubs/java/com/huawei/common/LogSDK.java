// Stand-in for the Huawei eSDK log facade (LogSDK); writes to logcat under one tag.
package com.huawei.common;

import android.util.Log;

public final class LogSDK {
    private static final String TAG = "HuaweiSDK";

    private LogSDK() {
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

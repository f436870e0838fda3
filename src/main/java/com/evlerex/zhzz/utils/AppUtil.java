/*
 * Reads this app's version from PackageManager and the device brand, model and Android release
 * from Build.
 */
package com.evlerex.zhzz.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * Version of this app and facts about the device.
 */
public class AppUtil {
    private static final String TAG = "AppUtil";

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo failed: " + e);
            // Both version getters fall back when the lookup fails: getVersionCode returns 0 and
            // getVersionName returns an empty string.
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getDeviceBrand() {
        // The brand and model come straight from Build, as the device maker set them.
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * Returns the user-visible release name, not the SDK level number.
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}

// Stand-in for the Huawei eSDK application holder (BaseApp): hands out the running Application.
package com.huawei.application;

import android.app.Application;

public final class BaseApp {
    private BaseApp() {
    }

    /** The process's Application, as the framework's ActivityThread knows it; null outside an app. */
    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}

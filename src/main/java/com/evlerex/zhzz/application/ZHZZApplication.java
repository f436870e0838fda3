/*
 * Starts the X5 web core when the process starts and records in Globals whether the core loaded
 * and whether one was installed.
 */
package com.evlerex.zhzz.application;

import android.app.Application;
import android.util.Log;

import com.evlerex.zhzz.utils.Globals;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

/**
 * The app's Application: starts the X5 web core and keeps its state in Globals
 * ({@link Globals#needRestart()}).
 */
public class ZHZZApplication extends Application {
    private static final String TAG = ZHZZApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        initX5();
    }

    private void initX5() {
        // Registered before the init call below; only install completion updates Globals, while
        // download events are just logged.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int code) {
                Log.i(TAG, "X5 download finished: " + code);
            }

            @Override
            public void onInstallFinish(int code) {
                Log.i(TAG, "X5 install finished: " + code);
                // A core installed now is loaded only by the next start of the app.
                Globals.setX5CoreInstalled(QbSdk.canLoadX5(getApplicationContext()));
            }

            @Override
            public void onDownloadProgress(int percent) {
            }
        });
        // Initialisation runs asynchronously; the callbacks below report when it completes.
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.i(TAG, "X5 core init finished");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.i(TAG, "X5 view init finished, X5 loaded: " + isX5);
                // isX5 is false when the X5 core did not load for this process.
                Globals.setX5Loaded(isX5);
            }
        });
    }
}

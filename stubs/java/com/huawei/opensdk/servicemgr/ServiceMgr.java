// Stand-in for the Huawei eSDK ServiceMgr (starts the TUP service the conference SDK runs on).
package com.huawei.opensdk.servicemgr;

import android.content.Context;
import android.util.Log;

import com.huawei.tup.TUPInterfaceService;

public class ServiceMgr {
    private static final String TAG = "ServiceMgr";
    private static final ServiceMgr INSTANCE = new ServiceMgr();

    private Context mContext;

    public static ServiceMgr getServiceMgr() {
        return INSTANCE;
    }

    /**
     * Starts the native TUP service from libPath. Where its libraries are missing the SDK goes on
     * in-process without it, so this returns true either way.
     */
    public boolean startService(Context context, String libPath) {
        mContext = context.getApplicationContext();
        try {
            TUPInterfaceService service = TUPInterfaceService.getInstance();
            service.SetAppPath(libPath);
            service.StartUpService();
        } catch (LinkageError e) {
            // UnsatisfiedLinkError / ExceptionInInitializerError from the library loading, later
            // NoClassDefFoundError
            Log.w(TAG, "TUP native service unavailable, running without it: " + e);
        }
        return true;
    }

    /**
     * The application context given to startService; null before.
     */
    public Context getContext() {
        return mContext;
    }
}

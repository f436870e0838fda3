/*
 * Bridges Java to a native service library: it loads the libraries, starts and stops the service
 * through native calls, and routes JSON notifications coming back from native code to one notify
 * manager per module. A single shared instance holds the four managers. Each set...Callback must
 * be called before notifications for its module arrive, because dispatch calls the stored manager
 * directly. StartUp passes its parameters as one JSON string.
 */
package com.huawei.tup;

import android.util.Base64;

import com.google.gson.Gson;
import com.huawei.tup.confctrl.ConfctrlNotifyCallback;
import com.huawei.tup.confctrl.ConfctrlNotifyManager;
import com.huawei.tup.ctd.CtdNotifyCallback;
import com.huawei.tup.ctd.CtdNotifyManager;
import com.huawei.tup.login.LoginNotifyCallback;
import com.huawei.tup.login.LoginNotifyManager;
import com.huawei.tup.openmedia.OpenmediaNotifyCallback;
import com.huawei.tup.openmedia.OpenmediaNotifyManager;

public class TUPInterfaceService {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static TUPInterfaceService interfaceServiceIns = new TUPInterfaceService();

    private LoginNotifyManager loginManager;
    private ConfctrlNotifyManager confctrlManager;
    private CtdNotifyManager ctdManager;
    private OpenmediaNotifyManager mediaManager;

    static {
        // Runs once, on first use of the class, so every native method below is linked before it
        // can be called; the libraries load in the order written.
        System.loadLibrary( "securec" );
        System.loadLibrary( "tup_os_adapter" );
        System.loadLibrary( "ipsi_crypto" );
        System.loadLibrary( "ipsi_pse" );

        System.loadLibrary( "tup_commonlib" );
        System.loadLibrary( "tup_publiclib" );

        System.loadLibrary( "tup_msg" );
        System.loadLibrary( "tup_logone" );
        System.loadLibrary("websockets");

        System.loadLibrary( "tup_exception" );
        System.loadLibrary( "tup_logone" );
        System.loadLibrary( "tup_httptrans" );
        System.loadLibrary( "tupService" );

    }

    public native void SetAppPath(String path);
    public native void StartUpService();
    public native void StartUpServiceEx(String param);
    public native void ShutDownService();
    public native String CallCMD(String param);

    public void StartUp(TUPInitParam param)
    {
        // The init parameters reach native code as their Gson JSON form rather than as separate
        // arguments.
        String paramJson = new Gson().toJson(param);
        StartUpServiceEx(paramJson);
    }

    public static TUPInterfaceService getInstance()
    {
        return interfaceServiceIns;
    }

    public void setLoginCallback(LoginNotifyCallback callback)
    {
        // Only the first callback is kept: once the manager exists, later calls with another
        // callback change nothing. The other three setters follow the same rule.
        if (loginManager == null) {
            loginManager = new LoginNotifyManager(callback);
        }
    }

    public void setConfctrlCallback(ConfctrlNotifyCallback callback)
    {
        if (confctrlManager == null) {
            confctrlManager = new ConfctrlNotifyManager(callback);
        }
    }

    public void setCtdCallback(CtdNotifyCallback callback)
    {
        if (ctdManager == null) {
            ctdManager = new CtdNotifyManager(callback);
        }
    }

    public void setOpenmediaCallback(OpenmediaNotifyCallback callback)
    {
        if (mediaManager == null) {
            mediaManager = new OpenmediaNotifyManager(callback);
        }
    }

    /*模块化OnCallback 格式定义如下
    * {"data":"","notify":67043328} {}内容使用base64转换成字符，notify定义同ModuleID 使用>> 16
    * 取出正确的模块*/
    public void processNotifyCallback(String onCallback, int convertType)
    {
        Gson gson = new Gson();

        try {
            // Mode 1 means the payload arrives Base64-encoded and must be decoded to JSON text
            // before parsing; any other value is parsed as is.
            if (1 == convertType) {
                byte[] data = Base64.decode(onCallback, Base64.DEFAULT);
                onCallback = new String(data);
            }
            TUPCommonNotify notify = gson.fromJson(onCallback, TUPCommonNotify.class);
            // The upper bits of the notify id name the module, e.g. 0x50001 >> 16 = 5 routes to
            // the login manager. The full id and the raw JSON still go to the manager, so it can
            // tell the events apart.
            int type = notify.getNotify() >> 16;
            switch (type) {
                // Modules 1 and 3, and any value without a case, are dropped without dispatch.
                case 1: {
                    break;
                }

                case 3: {
                    break;
                }

                case 5: {
                    // If no login callback was set, the manager is null. The resulting exception
                    // is caught below, so the notification is lost rather than thrown back to
                    // native code.
                    loginManager.OnCallback(notify.getNotify(), onCallback);
                    break;
                }

                case 7: {
                    confctrlManager.OnCallback(notify.getNotify(), onCallback);
                    break;
                }

                case 0xc: {
                    ctdManager.OnCallback(notify.getNotify(), onCallback);
                    break;
                }

                case 0xf: {
                    mediaManager.OnCallback(notify.getNotify(), onCallback);
                    break;
                }
            }
        } catch(Exception e) {
            // Malformed JSON, bad Base64 and missing managers all end here; the error is only
            // printed.
            e.printStackTrace();
        }

    }
}

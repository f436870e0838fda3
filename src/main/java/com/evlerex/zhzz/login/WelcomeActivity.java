/*
 * The startup screen enters immersive mode and waits for permissions. It then, in order, starts
 * the conference SDK services, loads a plugin APK on a worker thread (waiting up to 10 seconds),
 * optionally starts the VPN, and finally runs verifyToken. verifyToken checks the cached access
 * token with queryServerConfig and opens MainActivity if the token is accepted or LoginActivity if
 * not. It is reached from several paths: VPN disabled or already active, incomplete VPN settings,
 * auth start failure, an exception, the 5-second timer, or the VPN-connected callback in access
 * mode 1.
 */
package com.evlerex.zhzz.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import august.plugin.PluginManager;
import august.plugin.entity.PluginApk;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.ServerConfig;
import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.vpnsdk.VPNParam;
import com.evlerex.vpnsdk.VpnManager;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.conference.callback.CallFunc;
import com.evlerex.zhzz.conference.callback.ConfFunc;
import com.evlerex.zhzz.conference.callback.LoginFunc;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.main.MainActivity;
import com.evlerex.zhzz.service.ZHZZService;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.PermissionUtil;
import com.evlerex.zhzz.utils.SharePreferenceUtil;
import com.evlerex.zhzz.utils.StorageUtils;
import com.huawei.opensdk.callmgr.CallMgr;
import com.huawei.opensdk.demoservice.MeetingMgr;
import com.huawei.opensdk.loginmgr.LoginMgr;
import com.huawei.opensdk.servicemgr.ServiceMgr;
import com.torbezo.vpn.logic.VSGService;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseActivity implements VpnManager.StateListener {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    private Timer mTimer;
    /**
     * Fallback that proceeds to token checking if no connected callback arrives within the 5
     * seconds scheduled in activeVpn; mTimer itself is created in initView.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            verifyToken();
        }
    };

    @Override
    protected void initView() {
        mTimer = new Timer();
    }

    public void hideBar() {
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // The sticky flag is already set exactly when OR-ing it in leaves the value unchanged.
        boolean isImmersiveModeEnabled =
                ((newUiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == newUiOptions);
        if (!isImmersiveModeEnabled) {
            Log.i(TAG, "Turning immersive mode mode on. ");
            // Hide navigation and status bars in sticky immersive mode
            getWindow().getDecorView().setSystemUiVisibility(newUiOptions
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        hideBar();
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // initData runs only once permissions are held; otherwise it waits for
        // onRequestPermissionsResult.
        if (PermissionUtil.verifyPermissions(this)) {
            initData();
        } else {
            PermissionUtil.requestPermissions(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            // If permission is denied, the app shows a toast and closes instead of continuing
            // startup.
            if (PermissionUtil.hasSelfPermission(this, permissions)) {
                initData();
            } else {
                Toast.makeText(this, getString(R.string.permission_request), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void initPluginModule() {
        String pluginPath = StorageUtils.getPluginDir() + "plugin.apk";
        File file = new File(pluginPath);
        boolean pluginExist = file.exists();
        // The plugin is loaded only when none is loaded yet and the APK file exists; otherwise
        // this step is skipped.
        if (Globals.getPluginApk() == null && pluginExist) {
            // The latch lets the calling thread wait for the background load; await stops after 10
            // seconds, and startup then continues even if loading is still running.
            final CountDownLatch latch = new CountDownLatch(1);
            Log.i(TAG, "initPluginModule start.");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PluginManager.getInstance().init(WelcomeActivity.this);
                    String pluginApkPath = StorageUtils.getPluginDir() + "plugin.apk";
                    PluginApk pluginApk = PluginManager.getInstance().loadApk(pluginApkPath);
                    if (pluginApk != null) {
                        Globals.initPlugin(WelcomeActivity.this.getApplication(), pluginApk);
                    }
                    // Counted down even when loadApk returns null, so the wait ends as soon as the
                    // attempt finishes.
                    latch.countDown();
                }
            }).start();
            try {
                latch.await(10, TimeUnit.SECONDS);
                Log.i(TAG, "initPluginModule complete.");
            } catch (InterruptedException e) {
                Log.i(TAG, "initPluginModule interrupted");
            }
        }
    }

    private void initVPN() {
        try {
            // The flag is stored as a string; parseBoolean yields false for null or anything other
            // than "true" in any case.
            boolean isEnabled = Boolean.parseBoolean(ACache.get(this).getAsString("enable_vpn"));
            Log.i(TAG, "isVpnEnabled: " + isEnabled);
            // An already active VPN skips setup and goes straight to token checking.
            if (isEnabled && !VpnManager.getInstance().isActive()) {
                activeVpn();
            } else {
                verifyToken();
            }
        } catch (Exception e) {
            Log.e(TAG, "initVPN failed: " + e);
            verifyToken();
        }
    }

    private void initData() {
        initConference();
        // Blocks for up to 10 seconds, so the VPN and token steps start only after the plugin load
        // finishes or times out.
        initPluginModule();
        initVPN();
    }

    private void activeVpn() {
        Log.i(TAG, "activeVpn");
        // The listener is registered before authStart so a quick state change is not missed.
        VpnManager.getInstance().registerListener(this);
        String address = ACache.get(this).getAsString("vpn_address");
        String vpnAccount = ACache.get(this).getAsString("vpn_account");
        String vpnPass = ACache.get(this).getAsString("vpn_pass");
        String vpnMode = ACache.get(this).getAsString("vpn_mode");
        // If any VPN setting is missing, the VPN is skipped and startup continues with token
        // checking.
        if (TextUtils.isEmpty(vpnAccount) || TextUtils.isEmpty(vpnPass)
                || TextUtils.isEmpty(vpnMode) || TextUtils.isEmpty(address)) {
            verifyToken();
            return;
        }
        VPNParam.Builder builder = new VPNParam.Builder();
        // vpnMode must be numeric; a NumberFormatException propagates to initVPN, whose catch then
        // calls verifyToken.
        builder.setAccessMode(Integer.parseInt(vpnMode));
        builder.setIconId(R.mipmap.ic_app_icon);
        builder.setServerAddress(address);
        builder.setLogPath(StorageUtils.getLogDir());
        builder.setUserName(vpnAccount);
        builder.setPassword(vpnPass);
        VPNParam vpnParam = builder.build();
        // When authStart returns true, either stateChanged or the 5-second task triggers
        // verifyToken.
        if (VpnManager.getInstance().authStart(this, vpnParam)) {
            // 启动5s定时器， 如果没收到监听回调再执行下一步操作
            mTimer.schedule(mTimerTask, 5000);
        } else {
            Log.e(TAG, "VPN auth failed");
            verifyToken();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Unregistering stops stateChanged calls after this screen closes.
        VpnManager.getInstance().unregisterListener(this);
    }

    private void initConference() {
        Log.i(TAG, "initConference.");
        // The SDK is given the app's native library directory inside its data dir.
        String path = getApplicationInfo().dataDir + "/lib";
        ServiceMgr.getServiceMgr().startService(getApplicationContext(), path);
        LoginMgr.getInstance().regLoginEventNotification(LoginFunc.getInstance());
        CallMgr.getInstance().regCallServiceNotification(CallFunc.getInstance());
        MeetingMgr.getInstance().regConfServiceNotification(ConfFunc.getInstance());
    }

    private void verifyToken() {
        Log.i(TAG, "verifyToken");
        // Cancelling discards the pending 5-second task so it does not run after this call.
        mTimer.cancel();
        String ipAddress = SharePreferenceUtil.getServerAddress(this);
        String port = SharePreferenceUtil.getServerPort(this);
        RetrofitHelper.configServer(ipAddress, port, port, port);
        H5Urls.configUrl(this, ipAddress, port);
        final Intent intent = new Intent();
        // Read from the key that LoginActivity writes after a successful login.
        final AccessToken accessToken = (AccessToken) ACache.get(this).getAsObject("access_token");
        if (accessToken != null) {
            // queryServerConfig serves as the token check: success means the server accepted the
            // cached token.
            CHDZService.getInstance().queryServerConfig(accessToken.getAccess_token(),
                    new CHDZService.onRequestCallback<ServerConfig>() {
                        @Override
                        public void onSuccess(ServerConfig serverConfig) {
                            Log.i(TAG, "verifyToken success.");
                            Globals.setAccessToken(accessToken);
                            Globals.setServerConfig(serverConfig);
                            startService(new Intent(WelcomeActivity.this, ZHZZService.class));
                            intent.setClass(WelcomeActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "verifyToken failed: " + e);
                            Toast.makeText(WelcomeActivity.this,
                                    getString(R.string.toast_token_expired), Toast.LENGTH_SHORT).show();
                            intent.setClass(WelcomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                            // The rejected token is dropped from the cache, so the next launch
                            // goes straight to login.
                            ACache.get(WelcomeActivity.this).remove("access_token");
                            finish();
                        }
                    });
        } else {
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void stateChanged(int status, String msg) {
        // Only access mode 1 advances on a connected state; other modes rely on the 5-second
        // timer.
        if (VpnManager.getInstance().getAccessMode() == 1 && status == VSGService.AuthState.STATE_CONNECTED) {
            Log.i(TAG, "VPN has connected.");
            verifyToken();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }
}

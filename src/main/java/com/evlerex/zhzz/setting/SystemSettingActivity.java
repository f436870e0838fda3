/*
 * Settings screen covering logout, VPN settings, password change, cache cleanup, an H5 test page
 * and a notification switch stored through SharePreferenceUtil. The VPN label reflects
 * VpnManager's state and is refreshed in initView and again in each onResume. Logout calls the
 * server and, whether that succeeds or fails, then stops the background service, closes tracked
 * activities, clears the stored session and opens LoginActivity.
 */
package com.evlerex.zhzz.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.vpnsdk.VpnManager;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.h5.H5TestActivity;
import com.evlerex.zhzz.h5.X5WebView;
import com.evlerex.zhzz.login.LoginActivity;
import com.evlerex.zhzz.login.ModifyPassActivity;
import com.evlerex.zhzz.service.ZHZZService;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.ActivityCollector;
import com.evlerex.zhzz.utils.DataCleanManager;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.SharePreferenceUtil;

public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SystemSettingActivity.class.getSimpleName();
    private TextView mTvVpnState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        mTvVpnState = findViewById(R.id.tv_vpn_status);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_logout).setOnClickListener(this);
        findViewById(R.id.fl_vpn_layout).setOnClickListener(this);
        findViewById(R.id.rl_modify_pass).setOnClickListener(this);
        findViewById(R.id.rl_clean_cache).setOnClickListener(this);
        findViewById(R.id.fl_h5_test_layout).setOnClickListener(this);
        SwitchCompat notificationSwitch = findViewById(R.id.sc_notification);
        // The saved state is applied before the listener is attached, so this initial setChecked
        // does not write the preference back.
        notificationSwitch.setChecked(SharePreferenceUtil.isNotificationEnabled(this));
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePreferenceUtil.enableNotification(SystemSettingActivity.this, isChecked);
            }
        });
        updateVpnState();
    }

    private void updateVpnState() {
        // The state is read from VpnManager on every call, so after returning from
        // VpnSettingActivity the label shows any change made there.
        if (VpnManager.getInstance().isActive()){
            mTvVpnState.setText(getString(R.string.setting_vpn_enabled));
        }else {
            mTvVpnState.setText(getString(R.string.setting_vpn_disabled));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateVpnState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_logout:
                logout();
                break;
            case R.id.fl_vpn_layout:
                startActivity(new Intent(this, VpnSettingActivity.class));
                break;
            case R.id.rl_modify_pass:
                startActivity(new Intent(this, ModifyPassActivity.class));
                break;
            case R.id.rl_clean_cache://清除缓存
                // A throwaway X5WebView is created only to clear the web cache; the remaining app
                // cache is measured afterwards.
                X5WebView x5WebView = new X5WebView(this);
                x5WebView.clearCache(true);
                try {
                    String totalCacheSize = DataCleanManager.getTotalCacheSize(this);
                    // The size is compared as text, and "0K" means there is nothing to clean.
                    // Otherwise the cache is cleared, and the size measured before clearing is
                    // shown as the freed amount.
                    if (totalCacheSize.equals("0K")){
                        Toast.makeText(this, getString(R.string.clean_no_need), Toast.LENGTH_SHORT).show();
                    }else {
                        DataCleanManager.clearAllCache(this);
                        Toast.makeText(this, getString(R.string.clean_free_space, totalCacheSize), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getTotalCacheSize failed: "+e);
                }
                break;
            case R.id.fl_h5_test_layout:
                startActivity(new Intent(this, H5TestActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;

            default:
        }
    }

    //注销登录
    private void logout() {
        // The dialog stays open until the server answers, either way.
        showDialog(getString(R.string.dialog_log_out));
        AccessToken accessToken = Globals.getAccessToken();
        String access_token = accessToken.getAccess_token();
        String uuid = accessToken.getUuid();
        // Both callbacks end in jumpLoginActivity, so a failed server logout still signs the user
        // out locally.
        CHDZService.getInstance().logout(access_token, uuid, new CHDZService.onRequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                cancelDialog();
                Log.e(TAG, "logout success.");
                jumpLoginActivity();
            }

            @Override
            public void onError(Throwable e) {
                cancelDialog();
                Log.e(TAG, "logout failed: "+ e);
                jumpLoginActivity();
            }
        });
    }

    /**
     * Stops ZHZZService and closes the activities tracked by ActivityCollector. It then drops the
     * server config and access token from Globals and removes the token cached under access_token
     * so it is not reused, before showing the login screen.
     */
    private void jumpLoginActivity() {
        stopService(new Intent(this, ZHZZService.class));
        ActivityCollector.removeAllActivity();
        Globals.setServerConfig(null);
        Globals.setAccessToken(null);
        ACache.get(this).remove("access_token");
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_setting;
    }

}

/*
 * The login screen fills in the saved account and password, then on a button press points the
 * network layer at the saved server and calls CHDZService.login, with this activity as the
 * callback. On success the token goes to Globals and to ACache under "access_token", ZHZZService
 * and MainActivity start, and this screen closes. Error code 409 is read as an existing session,
 * whose token body is parsed into mToken; the user may then continue it through refreshToken.
 * Other errors are parsed as ErrInfo to pick a toast message. mToken is shared by onError, the
 * alert dialog and the refresh callback.
 */
package com.evlerex.zhzz.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.RefreshToken;
import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.login.bean.ErrInfo;
import com.evlerex.zhzz.main.MainActivity;
import com.evlerex.zhzz.service.ZHZZService;
import com.evlerex.zhzz.setting.SettingActivity;
import com.evlerex.zhzz.setting.VpnSettingActivity;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.SharePreferenceUtil;
import com.google.gson.Gson;

public class LoginActivity extends BaseActivity implements CHDZService.onLoginCallback {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText mEdtAccount;
    private EditText mEdtPass;
    private AccessToken mToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window flags are set before super.onCreate; setStatusBarColor and setNavigationBarColor
        // need API 21, hence the Lollipop guard. The content is laid out behind transparent system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    |WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        // initData dereferences mEdtAccount and mEdtPass, so initView must have assigned them
        // before this call.
        initData();
    }

    private void configServer() {
        String ipAddress = SharePreferenceUtil.getServerAddress(this);
        String port = SharePreferenceUtil.getServerPort(this);
        // The same port string is passed for all three port arguments.
        RetrofitHelper.configServer(ipAddress, port, port, port);
        // H5 page URLs are derived from the same saved address and port, so both stay in step.
        H5Urls.configUrl(this, ipAddress, port);
    }

    private void initData() {
        String account = SharePreferenceUtil.getLoginName(this);
        mEdtAccount.setText(account);
        String pass = SharePreferenceUtil.getLoginPass(this);
        mEdtPass.setText(pass);
    }

    private void initialFinished() {
        startService(new Intent(this, ZHZZService.class));
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }

    @Override
    protected void initView() {
        Button btnLogin = findViewById(R.id.btn_login);
        mEdtAccount = findViewById(R.id.et_account);
        mEdtPass = findViewById(R.id.et_password);
        TextView tvForgetPass = findViewById(R.id.tv_forget_pass);
        tvForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The forget-password link opens VpnSettingActivity.
                intent.setClass(LoginActivity.this, VpnSettingActivity.class);
                startActivity(intent);
            }
        });
        View ivSettings = findViewById(R.id.iv_settings);
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = mEdtAccount.getText().toString();
                String password = mEdtPass.getText().toString();
                // If either field is empty, a toast is shown and no request is made.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.toast_empty_account),
                            Toast.LENGTH_LONG).
                            show();
                    return;
                }
                // The server is configured on every press, so a server changed in SettingActivity
                // takes effect without restarting.
                configServer();
                showDialog(getString(R.string.dialog_login));
                String androidID = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // "mpsApp" is the same literal used in the refresh call below; the result arrives
                // in this activity's onSuccess or onError.
                CHDZService.getInstance().login(account, password,
                        "mpsApp", androidID, LoginActivity.this);
                // The typed credentials are saved right after the request starts, before the
                // result is known, so they are kept even if login fails.
                SharePreferenceUtil.setLoginName(LoginActivity.this, mEdtAccount.getText().toString());
                SharePreferenceUtil.setLoginPass(LoginActivity.this, mEdtPass.getText().toString());
            }
        });
    }

    /**
     * Called only from onError with code 409 after mToken was parsed. OK exchanges that token's
     * refresh_token and uuid for fresh credentials; Cancel leaves the user on this screen.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_err_title))
                .setMessage(getString(R.string.dialog_already_login))
                .setPositiveButton(getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The parsed token is made global before refreshing, so any code reading
                        // Globals during the call sees it.
                        Globals.setAccessToken(mToken);
                        showDialog(getString(R.string.dialog_login));
                        String androidID = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        String account = mEdtAccount.getText().toString();
                        CHDZService.getInstance().refreshToken("mpsApp", androidID,
                                mToken.getRefresh_token(), mToken.getUuid(),
                                account, new CHDZService.onRefreshTokenCallback() {
                            @Override
                            public void onSuccess(RefreshToken token) {
                                cancelDialog();
                                // Only the refreshed fields are overwritten, so other fields of
                                // mToken, such as uuid, are kept; expires_in arrives as a number
                                // and is stored as a String.
                                mToken.setAccess_token(token.getAccess_token());
                                mToken.setRefresh_token(token.getRefresh_token());
                                mToken.setToken_type(token.getToken_type());
                                mToken.setExpires_in(String.valueOf(token.getExpires_in()));
                                mToken.setScope(token.getScope());
                                mToken.setTopics(token.getTopics());
                                // Stored under the same "access_token" key that WelcomeActivity
                                // reads at startup to skip this screen.
                                ACache.get(LoginActivity.this).put("access_token", mToken);
                                Globals.setAccessToken(mToken);
                                initialFinished();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                cancelDialog();
                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSuccess(AccessToken token) {
        Log.e(TAG, "onSuccess");
        cancelDialog();
        this.mToken = token;
        Globals.setAccessToken(token);
        // Same cache key as the refresh path, so both ways of logging in leave an equivalent
        // cached token.
        ACache.get(LoginActivity.this).put("access_token", this.mToken);
        initialFinished();
    }

    @Override
    public void onError(int code, String message) {
        cancelDialog();
        // For 409 the message body is expected to be an AccessToken JSON; if parsing yields null,
        // the invalid-token toast is shown instead of the dialog.
        if (code == 409) {
            Gson gson = new Gson();
            mToken = gson.fromJson(message, AccessToken.class);
            if (mToken != null) {
                showAlertDialog();
            } else {
                Toast.makeText(this, getString(R.string.toast_token_invalid),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // For other codes the body is parsed as ErrInfo. Any exception, including a null
            // errInfo when the message is null, falls to the generic unknown-error toast, as does
            // an ErrInfo with an empty message.
            try {
                Gson gson = new Gson();
                ErrInfo errInfo = gson.fromJson(message, ErrInfo.class);
                if (TextUtils.isEmpty(errInfo.getMessage())) {
                    Log.e(TAG, "error Code: " + code + " " + message);
                    Toast.makeText(this, getString(R.string.toast_unknown_error),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, errInfo.getMessage(), Toast.LENGTH_LONG).show();
                }
            } catch(Exception e) {
                Log.e(TAG, "error Code: " + code + " " + message);
                Toast.makeText(this, getString(R.string.toast_unknown_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }
}

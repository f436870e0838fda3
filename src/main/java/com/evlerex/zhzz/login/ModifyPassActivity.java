/*
 * A password-change screen. It checks the old, new and confirmation fields locally. It then sends
 * a JSON ModifyPassParam, which carries the login name saved in preferences, through
 * CHDZService.requestModifyPassword using the global access token. On success it shows a toast and
 * closes; on failure it shows the server's ErrInfo message or a generic error.
 */
package com.evlerex.zhzz.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.login.bean.ErrInfo;
import com.evlerex.zhzz.login.bean.ModifyPassParam;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.SharePreferenceUtil;
import com.google.gson.Gson;

/**
 * 修改登录密码
 */

public class ModifyPassActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ModifyPassActivity.class.getSimpleName();
    private EditText mEtOldPass;
    private EditText mEtNewPass;
    private EditText mEtConfirmPass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mEtOldPass = findViewById(R.id.et_old_pass);
        mEtNewPass = findViewById(R.id.et_new_pass);
        mEtConfirmPass = findViewById(R.id.et_confirm_pass);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both handled ids are registered in initView; taps on any other view are ignored.
        switch (v.getId()) {
            case R.id.btn_confirm:
                requestModifyPass();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void requestModifyPass() {
        String oldPass = mEtOldPass.getText().toString();
        String newPass = mEtNewPass.getText().toString();
        String confirmPass = mEtConfirmPass.getText().toString();
        // Checks run in this order and the first failure stops: empty field, new password too
        // short, confirmation mismatch, new equal to old. For example, new "abc12" with confirm
        // "xyz" reports too short, not mismatch.
        if (TextUtils.isEmpty(oldPass)
                || TextUtils.isEmpty(newPass)
                || TextUtils.isEmpty(confirmPass)) {
            Toast.makeText(this, getString(R.string.toast_empty_password), Toast.LENGTH_SHORT).show();
            return;
        }

        // Minimum length is 6 characters: "12345" is rejected, "123456" passes.
        if (newPass.length() < 6) {
            Toast.makeText(this, getString(R.string.toast_password_too_short), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPass.equals(confirmPass)) {
            Toast.makeText(this, getString(R.string.toast_password_not_right), Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only when new and confirmation already match, so this compares the final new
        // password with the old one.
        if (oldPass.equals(newPass)) {
            Toast.makeText(this, getString(R.string.toast_no_same_password), Toast.LENGTH_SHORT).show();
            return;
        }

        ModifyPassParam param = new ModifyPassParam();
        param.setOldPassword(oldPass);
        param.setNewPassword(newPass);
        // The login name comes from preferences, which LoginActivity writes on each login attempt,
        // not from a field on this screen.
        param.setLoginName(SharePreferenceUtil.getLoginName(this));
        Gson gson = new Gson();
        String jsonParam = gson.toJson(param);
        showDialog(getString(R.string.dialog_submiting));
        // Relies on Globals holding the token set by LoginActivity or WelcomeActivity before this
        // screen opens.
        CHDZService.getInstance().requestModifyPassword(Globals.getAccessToken().getAccess_token(),
                jsonParam, new CHDZService.onRequestCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer code) {
                        Log.e(TAG, "requestModifyPassword onSuccess: " + code);
                        cancelDialog();
                        Toast.makeText(ModifyPassActivity.this,
                                getString(R.string.modify_password_success), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "requestModifyPassword failed: " + e);
                        cancelDialog();
                        // The error message is expected to carry the server's ErrInfo JSON; a
                        // parse failure, or a null result that makes getMessage throw, shows the
                        // generic unknown-error toast.
                        String errMsg = e.getMessage();
                        try {
                            Gson gson = new Gson();
                            ErrInfo errInfo = gson.fromJson(errMsg, ErrInfo.class);
                            Toast.makeText(ModifyPassActivity.this,
                                    errInfo.getMessage(), Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            Toast.makeText(ModifyPassActivity.this,
                                    getString(R.string.toast_unknown_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_password;
    }
}

/*
 * Shows the saved server address and port in two fields and writes them back only when both are
 * filled. The back icon closes the screen without saving anything.
 */
package com.evlerex.zhzz.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.utils.SharePreferenceUtil;

/**
 * 服务器设置：登录前修改服务器地址和端口，下次登录时生效
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtAddress;
    private EditText mEtPort;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        mEtAddress = findViewById(R.id.et_server_address);
        mEtPort = findViewById(R.id.et_server_port);
        // The fields start with the values SharePreferenceUtil has stored, so saving without edits
        // writes the same values back.
        mEtAddress.setText(SharePreferenceUtil.getServerAddress(this));
        mEtPort.setText(SharePreferenceUtil.getServerPort(this));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_save_server).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_save_server:
                // Surrounding spaces are trimmed before the check, so a field holding only spaces
                // counts as empty.
                String address = mEtAddress.getText().toString().trim();
                String port = mEtPort.getText().toString().trim();
                if (TextUtils.isEmpty(address) || TextUtils.isEmpty(port)) {
                    // When a field is empty the toast shows and the screen stays open with the
                    // input kept.
                    Toast.makeText(this, getString(R.string.setting_server_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The port is stored as text, with no check that it is a number.
                SharePreferenceUtil.setServerAddress(this, address);
                SharePreferenceUtil.setServerPort(this, port);
                Toast.makeText(this, getString(R.string.setting_server_saved), Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }
}

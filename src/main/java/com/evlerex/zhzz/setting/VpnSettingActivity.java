/*
 * Lets the user enter a VPN server address, account, password and access mode, and turn the
 * connection on or off through VpnManager. initView restores these values from ACache and
 * onDestroy writes them back, so they persist between visits. Turning the switch on checks the
 * inputs, then either starts authentication directly or, for mode 1, first calls
 * VpnManager.prepare and continues in onActivityResult. The activity listens to VpnManager from
 * onCreate to onDestroy, and the states reported to stateChanged close the waiting dialog and set
 * the switch.
 */
package com.evlerex.zhzz.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.vpnsdk.VPNParam;
import com.evlerex.vpnsdk.VpnManager;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.StorageUtils;
import com.torbezo.vpn.logic.VSGService.AuthState;

/**
 * VPN设置界面
 */
public class VpnSettingActivity extends BaseActivity implements View.OnClickListener,
    VpnManager.StateListener {

  private static final String TAG = VpnSettingActivity.class.getSimpleName();

  private EditText mVpnAccount;
  private EditText mVpnPass;
  private EditText mVpnAddress;
  private SwitchCompat mVpnSwitch;
  private TextView mTvVpnMode;

  /**
   * Index of the chosen access mode. It is passed to VPNParam as the access mode and also indexes
   * the mode label arrays; -1 makes doAuthStart refuse to connect.
   */
  private int mSelectMode = -1; // 默认未启用VPN模式
  /**
   * Request code given to VpnManager.prepare and matched in onActivityResult.
   */
  private static final int PREPARE_VPN_SERVICE = 0;

  @Override public int getLayoutId() {
    return R.layout.activity_vpn_setting;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Listening from onCreate until onDestroy lets stateChanged update the switch and the dialog
    // for the activity's whole life.
    VpnManager.getInstance().registerListener(this);
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override protected void onStop() {
    super.onStop();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    VpnManager.getInstance().unregisterListener(this);
    // The current fields, mode and switch state are saved here and read back in initView;
    // enable_vpn is written, but initView sets the switch from VpnManager.isActive instead.
    ACache.get(this).put("vpn_address", mVpnAddress.getText().toString());
    ACache.get(this).put("vpn_account", mVpnAccount.getText().toString());
    ACache.get(this).put("vpn_pass", mVpnPass.getText().toString());
    ACache.get(this).put("vpn_mode", String.valueOf(mSelectMode));
    ACache.get(this).put("enable_vpn", String.valueOf(mVpnSwitch.isChecked()));
  }

  @Override protected void initView() {
    mTvVpnMode = findViewById(R.id.tv_select_vpn_mode);
    mVpnSwitch = findViewById(R.id.sc_vpn);
    mVpnAccount = findViewById(R.id.et_vpn_account);
    mVpnPass = findViewById(R.id.et_vpn_pass);
    mVpnAddress = findViewById(R.id.et_vpn_url);

    mTvVpnMode.setOnClickListener(this);
    mVpnSwitch.setOnClickListener(this);
    findViewById(R.id.iv_back).setOnClickListener(this);

    String address = ACache.get(this).getAsString("vpn_address");
    // Empty cached values are skipped, so the layout's defaults stay.
    if (!TextUtils.isEmpty(address)) {
      mVpnAddress.setText(address);
    }

    String account = ACache.get(this).getAsString("vpn_account");
    if (!TextUtils.isEmpty(account)) {
      mVpnAccount.setText(account);
    }

    String pass = ACache.get(this).getAsString("vpn_pass");
    if (!TextUtils.isEmpty(pass)) {
      mVpnPass.setText(pass);
    }
    String modeText[] = getResources().getStringArray(R.array.vpn_mode);
    // The saved mode is shown again (index 1 until one is saved), so the label and the value agree.
    String mode = ACache.get(this).getAsString("vpn_mode");
    mSelectMode = TextUtils.isEmpty(mode) ? 1 : Integer.parseInt(mode);
    mTvVpnMode.setText(modeText[mSelectMode]);

    // The switch shows the live connection, not a saved value.
    if (VpnManager.getInstance().isActive()) {
      mVpnSwitch.setChecked(true);
    } else {
      mVpnSwitch.setChecked(false);
    }
  }

  @Override protected void onResume() {
    super.onResume();

  }

  @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case PREPARE_VPN_SERVICE:
        // Any other result ends here: the connection is not started and the switch goes off.
        if (resultCode == RESULT_OK) {
          VPNParam vpnParam = buildVpnParams();
          // A refused start closes the waiting dialog opened by buildVpnParams and turns the
          // switch back off; an accepted start leaves both to stateChanged.
          if (!VpnManager.getInstance().authStart(VpnSettingActivity.this, vpnParam)) {
            Log.e(TAG, "VPN auth failed");
            cancelDialog();
            Toast.makeText(this, getString(R.string.setting_vpn_wrong_param), Toast.LENGTH_SHORT).show();
            mVpnSwitch.setChecked(false);
          }
        } else {
          mVpnSwitch.setChecked(false);
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.sc_vpn:
        // The click has already toggled the switch, so a checked switch means the user asked to
        // connect.
        if (mVpnSwitch.isChecked()) {
          doAuthStart();
        } else {
          doLogout();
        }
        break;
      case R.id.tv_select_vpn_mode:
        String title = getString(R.string.setting_vpn_select_mode);
        String[] mode = getResources().getStringArray(R.array.vpn_mode_description);
        showSelectModeDialog(title, mode);
        break;
      default:
        break;
    }
  }

  private void doLogout() {
    // Logs out with a null second argument; the click has already turned the switch off.
    VpnManager.getInstance().logout(VpnSettingActivity.this, null);
  }

  private void doAuthStart() {
    // 输入合法性判断
    if (TextUtils.isEmpty(mVpnAccount.getText().toString()) || TextUtils.isEmpty(
        mVpnPass.getText().toString()) || TextUtils.isEmpty(mVpnAddress.getText().toString())) {
      Toast.makeText(this, getString(R.string.setting_vpn_wrong_param), Toast.LENGTH_SHORT).show();
      mVpnSwitch.setChecked(false);
    } else if (mSelectMode == -1) {
      Toast.makeText(this, getString(R.string.setting_vpn_select_mode), Toast.LENGTH_SHORT).show();
      mVpnSwitch.setChecked(false);
    } else if (mSelectMode == 1) {
      int prepareRet = VpnManager.getInstance().prepare(VpnSettingActivity.this, PREPARE_VPN_SERVICE);
      // -1 means VPN is not supported and only shows a toast; 0 continues at once by calling
      // onActivityResult as if the request had returned RESULT_OK; any other value does nothing
      // here.
      switch (prepareRet) {
        case -1:
          // 不支持VPN
          Toast.makeText(getApplicationContext(), "当前不支持VPN", Toast.LENGTH_SHORT).show();
          break;
        case 0:
          onActivityResult(PREPARE_VPN_SERVICE, RESULT_OK, null);
          break;
        default:
          break;
      }
    } else {
      VPNParam vpnParam = buildVpnParams();
      if (!VpnManager.getInstance().authStart(VpnSettingActivity.this, vpnParam)) {
        Log.e(TAG, "VPN auth failed");
        cancelDialog();
        Toast.makeText(this, getString(R.string.setting_vpn_wrong_param), Toast.LENGTH_SHORT).show();
        mVpnSwitch.setChecked(false);
      }
    }
  }

  private VPNParam buildVpnParams() {
    // This opens the waiting dialog as a side effect; stateChanged, or a start that is refused, closes it.
    showDialog(getString(R.string.dialog_waiting_connect));
    // The mode and the three text fields are read when this is called.
    VPNParam.Builder builder = new VPNParam.Builder();
    builder.setAccessMode(mSelectMode);
    builder.setServerAddress(mVpnAddress.getText().toString());
    builder.setIconId(R.mipmap.ic_app_icon);
    builder.setLogPath(StorageUtils.getLogDir());
    builder.setUserName(mVpnAccount.getText().toString());
    builder.setPassword(mVpnPass.getText().toString());
    return builder.build();
  }

  private void showSelectModeDialog(String title, String[] mode) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VpnSettingActivity.this);
    dialogBuilder.setTitle(title);
    // Each tap stores the index in mSelectMode at once, even if the dialog is then dismissed; OK
    // only refreshes the label from R.array.vpn_mode at that index. The list opens with the
    // current mode checked, or with nothing checked for -1.
    dialogBuilder.setSingleChoiceItems(mode, mSelectMode, new DialogInterface.OnClickListener() {

      @Override public void onClick(DialogInterface dialog, int which) {
        mSelectMode = which;
      }
    });
    dialogBuilder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

      @Override public void onClick(DialogInterface dialog, int which) {
        String modeText[] = getResources().getStringArray(R.array.vpn_mode);
        mTvVpnMode.setText(modeText[mSelectMode]);
      }
    });
    dialogBuilder.show();
  }

  @Override public void stateChanged(int status, String msg) {
    // These two states are ignored and keep the waiting dialog open
    if (status == AuthState.STATE_CONNECTING || status == AuthState.STATE_DISCONNECTING) {
      return;
    }
    // Every state other than the two above closes the waiting dialog and shows the reported
    // message as a toast.
    cancelDialog();
    Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    // Only AUTH_SUCCESS and STATE_CONNECTED keep the switch on. Every other reported status turns it off.
    if (status != AuthState.AUTH_SUCCESS && status != AuthState.STATE_CONNECTED) {
      if (mVpnSwitch.isChecked()) {
        mVpnSwitch.setChecked(false);
      }
    } else if (!mVpnSwitch.isChecked()) {
      mVpnSwitch.setChecked(true);
    }
  }
}

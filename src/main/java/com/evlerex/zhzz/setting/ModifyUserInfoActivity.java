/*
 * Edits a single user-profile field. The caller passes the title, the current value and the field
 * key as extras, and the value is shown in an editable box. Saving sends the new text to
 * CHDZService as a one-entry JSON object. On success it posts an update-user-info event and
 * closes; on failure it stays open with an error toast.
 */
package com.evlerex.zhzz.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys the starting intent uses for the title bar text, the value to prefill and the
     * name of the field to update.
     */
    public static final String EXTRA_TITLE_BAR = "extra_title_bar";
    public static final String EXTRA_UPDATE_VALUE = "extra_update_value";
    public static final String EXTRA_UPDATE_KEY = "extra_update_key";
    private final String TAG = ModifyUserInfoActivity.class.getSimpleName();
    private EditText mEditText;
    private String mKey;
    private String mValue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_sub_title).setOnClickListener(this);
        TextView textView = findViewById(R.id.tv_title);
        mEditText = findViewById(R.id.et_modify_info);
        Bundle extras = getIntent().getExtras();
        // Without extras, the title, the prefilled text and mKey are all left unset.
        if (extras == null) {
            return;
        }
        String titleText = extras.getString(EXTRA_TITLE_BAR);
        textView.setText(titleText);
        String valueExtra = extras.getString(EXTRA_UPDATE_VALUE);
        mEditText.setText(valueExtra);
        mKey = extras.getString(EXTRA_UPDATE_KEY);
    }


    /**
     * Back finishes without saving; the sub-title view acts as the save button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sub_title:
                String content = mEditText.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, getString(R.string.setting_vpn_wrong_param), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The state is an object holding only the edited field, e.g. key name and
                        // text abc become {"name":"abc"}.
                        jsonObject.put(mKey, content);
                        updateUserState(jsonObject.toString());
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException: " + e);
                    }
                }
                break;

            default:
        }
    }

    private void updateUserState(String state) {
        // The progress dialog opened here is closed in both callbacks. The request is identified
        // by the access token and user uuid stored in Globals.
        showDialog(getString(R.string.dialog_submiting));
        String access_token = Globals.getAccessToken().getAccess_token();
        String uuid = Globals.getAccessToken().getUuid();
        CHDZService.getInstance().updateUserState(access_token, uuid, state, new CHDZService.onRequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer code) {
                Log.e(TAG, "更新成功");
                String params = "";
                // Listeners get the new text only when the name changed; for any other key the
                // event carries an empty string.
                if (mKey.equals("name")) {//如果是更新名字
                    params = mEditText.getText().toString();
                }
                //通知用户信息已更新
                EventBusUtils.post(new EventMessage<String>(EventCode.EVENT_UPDATE_USER_INFO, params));
                cancelDialog();
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the screen stays open with the edited text still in place, so the
                // user can try again.
                cancelDialog();
                Log.e(TAG, "更新失败");
                Toast.makeText(ModifyUserInfoActivity.this, getString(R.string.toast_unknown_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_user_info;
    }
}

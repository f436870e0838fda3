/*
 * Shows the address picker layout and returns the chosen area to whoever started it. When the
 * picker view reports a pick, its name and code go into a result Intent under the two extra keys
 * with RESULT_OK, and the activity finishes. Back finishes without setting a result, and the
 * confirm text asks the picker to confirm its current pick.
 */
package com.evlerex.zhzz.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.widget.AuthAddressPickerView;

public class AddressPickerActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_ADDRESS_INFO = 0x102;

    /**
     * Keys of the result Intent extras; callers read the picked name and code back with these same
     * keys.
     */
    public static final String EXTRA_ADDRESS_NAME = "extra_address_name";
    public static final String EXTRA_ADDRESS_CODE = "extra_address_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tvSure = findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(this);

        AuthAddressPickerView authAddressPickerView = findViewById(R.id.apv_address_picker);
        authAddressPickerView.setOnAddressPickerSure((address, code) -> {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_ADDRESS_NAME, address);
            intent.putExtra(EXTRA_ADDRESS_CODE, code);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back :
                finish();
                break;
            case R.id.tv_sure :
                ((AuthAddressPickerView) findViewById(R.id.apv_address_picker)).sure();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_picker;
    }
}

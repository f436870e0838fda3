package com.evlerex.zhzz.report;

import android.view.View;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;

/**
 * Shown after a report reached the server; the back icon and the done button close it.
 */
public class EventReportResultActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_report_result;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_report_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}

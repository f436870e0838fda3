package com.evlerex.zhzz.application;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.evlerex.zhzz.utils.ActivityCollector;
import com.evlerex.zhzz.utils.DialogUtils;

/**
 * Base of the app's screens: sets the layout of {@link #getLayoutId()}, then calls
 * {@link #initView()} within onCreate; offers one loading dialog; registers itself in
 * ActivityCollector while it lives.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(getLayoutId());
        initView();
    }

    @Override
    protected void onDestroy() {
        cancelDialog();
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    public abstract int getLayoutId();

    protected abstract void initView();

    /**
     * Shows the loading dialog with tip; does nothing while one is showing.
     */
    public void showDialog(String tip) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        mLoadingDialog = DialogUtils.createLoadingDialog(this, tip);
    }

    public void cancelDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }
}

/*
 * Hosts the main screen: a title bar, a bottom tab strip and a ViewPager whose pages come from a
 * role-specific presenter. createPresenter picks a leader, board or grid presenter from the user's
 * role. initView asks that presenter to build the bottom tabs, sizes the pager adapter from the
 * tab count, and links the tabs and pager so taps and swipes stay in step. The presenter drives
 * the screen back through switchBottomTab, showSubTitle and showUpdateDialog. Activity results go
 * to the presenter and every attached fragment, and each resume restarts the background service if
 * it has stopped.
 */
package com.evlerex.zhzz.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerex.rxjava.bean.AppInfo;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.main.adapter.PageNavigationAdapter;
import com.evlerex.zhzz.main.base.BaseMvpActivity;
import com.evlerex.zhzz.main.contract.MainContract;
import com.evlerex.zhzz.main.presenter.BaseMainPresenter;
import com.evlerex.zhzz.main.presenter.BoardPresenter;
import com.evlerex.zhzz.main.presenter.GridPresenter;
import com.evlerex.zhzz.main.presenter.LeaderPresenter;
import com.evlerex.zhzz.service.ZHZZService;
import com.evlerex.zhzz.utils.ActivityCollector;
import com.evlerex.zhzz.utils.DialogUtils;
import com.evlerex.zhzz.utils.Globals;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;

public class MainActivity extends BaseMvpActivity<MainContract.View, BaseMainPresenter> implements MainContract.View, View
        .OnClickListener {

    private final static String TAG = MainActivity.class.getSimpleName();

    private PageNavigationView mNavigationView;
    private ViewPager mViewPager;
    private TextView mTvTitle, mSubTitle;
    private FrameLayout mToolBar;

    @Override
    protected void initView() {
        mToolBar = findViewById(R.id.title_bar);
        mTvTitle = findViewById(R.id.tv_title_text);
        mSubTitle = findViewById(R.id.tv_sub_title);
        mSubTitle.setOnClickListener(this);

        // Leaders start on the area-info page with the subtitle shown; every other role starts on
        // the task list, and the subtitle's visibility is left as it is.
        if (Globals.isLeaderRole()) { // 领导层
            mTvTitle.setText(getString(R.string.nav_area_info));
            mSubTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setText(getString(R.string.nav_task_list));
        }

        mNavigationView = findViewById(R.id.navigation_bar);
        // The presenter builds the tabs into the bar and returns the controller, and that
        // controller's item count fixes how many pages the adapter reports.
        NavigationController navigationController = mPresenter.initialBottomTab(mNavigationView);

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new PageNavigationAdapter(mPresenter, getSupportFragmentManager(),
                navigationController.getItemCount()));

        // Keeps one page on each side of the current one attached, so switching to a neighbouring
        // tab does not rebuild its view.
        mViewPager.setOffscreenPageLimit(1);
        // Linked after the adapter is set, so selecting a tab and paging move together.
        navigationController.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground looks the service up by class name and starts it again if
        // it is not running.
        if (!ActivityCollector.isServiceRunning(this, ZHZZService.class.getName())) {
            Log.e(TAG, "ZHZZService is killed, restart");
            startService(new Intent(this, ZHZZService.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    protected BaseMainPresenter createPresenter() {
        // Any role other than leader or board gets the grid presenter through the default branch.
        switch (Globals.getRole()) {
            case LEADER:
                return new LeaderPresenter(this);
            case BOARD:
                return new BoardPresenter(this);
            default:
                return new GridPresenter(this);
        }
    }

    @Override
    protected MainContract.View createView() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sub_title) {
            if (mPresenter instanceof LeaderPresenter) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter sees the result first, then each fragment held by the support fragment
        // manager.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        // The pages' JavaScript bridge (H5Fragment) starts its pickers on this activity.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showUpdateDialog(AppInfo appInfo) {
        DialogUtils.createUpgradeDialog(this, appInfo, new DialogUtils.onDialogClickListener() {
            @Override
            public void onPositiveButtonClicked() {
                mPresenter.downloadApkFile(appInfo);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        }).show();
    }

    @Override
    public void switchBottomTab(int index, String title) {
        mTvTitle.setText(title);
        // Passing false switches pages without the scroll animation; the title comes from the
        // caller, not from the page.
        mViewPager.setCurrentItem(index, false);
    }

    @Override
    public void showSubTitle(boolean show) {
        if (show)
            mSubTitle.setVisibility(View.VISIBLE);
        else
            mSubTitle.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its pages stay alive.
        this.moveTaskToBack(true);
    }

    /**
     * These accessors return views that initView looks up, so they are null until initView has
     * run.
     */
    public TextView getSubTitle() {
        return mSubTitle;
    }

    public View getToolbar() {
        return mToolBar;
    }

    public View getNavigationBar() {
        return mNavigationView;
    }
}

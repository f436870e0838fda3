/*
 * Hosts a live camera view whose layout and playback are driven by a presenter, in a portrait form
 * and a landscape form. One SurfaceView is created in initView and moved into the container of the
 * current layout when initLandView or initPortView runs, so the same surface object is reused
 * across layouts. Clicks, activity results, lifecycle events and configuration changes go to the
 * presenter, which calls back through the contract to show toasts, the buffering bar, device info
 * and the record icon. Orientation changes by the full-screen button, back press, title tap, or
 * the device angle once startOrientationListener runs.
 */
package com.evlerex.zhzz.bright.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.rxjava.bean.CameraResInfo;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.bright.contract.BrightContract;
import com.evlerex.zhzz.bright.presenter.BrightPresenter;
import com.evlerex.zhzz.main.base.BaseMvpActivity;
import com.evlerex.zhzz.shiny.ShinyProjectActivity;

/**
 * The activity serves as its own contract view (createView returns this) and as the click listener
 * for the buttons wired in both layouts.
 */
public class BrightProjectActivity extends BaseMvpActivity<BrightContract.View, BrightPresenter>
        implements View.OnClickListener, BrightContract.View {
    private static final String TAG = BrightProjectActivity.class.getSimpleName();

    /**
     * 当前横竖屏的状态
     */
    private boolean mIsLand = false;
    /**
     * Read only by the orientation listener; while true, a reading in a band just updates the
     * state flags instead of requesting a rotation, and settling a state resets it to false.
     */
    private boolean mClick = false;
    /**
     * Consulted only while mClick is true: a landscape reading is accepted when already landscape
     * or mClickPort is set, and a portrait reading when not landscape or mClickLand is set.
     */
    private boolean mClickLand = true;
    private boolean mClickPort = true;
    private ImageView mIvFullScreen;
    /**
     * 全屏时，监听屏幕方向的监听器
     */
    private OrientationEventListener mOrientationListener;
    /**
     * Looked up only in initPortView; showBufferingBar switches it between VISIBLE and GONE, so a
     * hidden bar takes no space.
     */
    private View mBufferingLayout;
    private TextView mTvDeviceType;
    private TextView mTvDeviceArea;
    private TextView mTvDeviceAddress;
    private TextView mTvDeviceName;
    private TextView mTvRecord;
    private View mToolbarLayout;
    private View mOperationLayout;
    private SurfaceView mSurfaceView;
    /**
     * Set by updateInfo and read by initLandView to fill the full-screen title; it stays null
     * until updateInfo runs.
     */
    private CameraResInfo.ContentBean mCameraResInfo;

    /**
     * Key read from the result intent in onActivityResult; the extra must be a Serializable
     * CameraResInfo.ContentBean or the cast fails.
     */
    public static final String EXTRA_CAMERA_RES_INFO = "extra_camera_res_info";
    /**
     * Request code used to start ShinyProjectActivity; onActivityResult acts only when this code
     * returns with RESULT_OK.
     */
    public static final int RESULT_CAMERA_INFO = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }


    @Override
    public void showBufferingBar(boolean bufferingBar) {
        mBufferingLayout.setVisibility(bufferingBar ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        // The presenter, not a fixed resource, decides which layout id is used.
        return mPresenter.getLayout();
    }


    @Override
    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }


    @Override
    protected void initView() {
        // Built in code rather than inflated so the same instance can move between the landscape
        // and portrait containers through addView.
        mSurfaceView = new SurfaceView(this);
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video toggles overlays: in landscape the toolbar and operation bar
                // show or hide together, in portrait only the full-screen button does.
                if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mToolbarLayout.getVisibility() == View.GONE) {
                        mToolbarLayout.setVisibility(View.VISIBLE);
                        mOperationLayout.setVisibility(View.VISIBLE);
                    } else {
                        mToolbarLayout.setVisibility(View.GONE);
                        mOperationLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (mIvFullScreen.getVisibility() == View.GONE) {
                        mIvFullScreen.setVisibility(View.VISIBLE);
                    } else {
                        mIvFullScreen.setVisibility(View.GONE);
                    }
                }
            }
        });
        // mSurfaceView must already exist here, since initLandView and initPortView both insert it
        // into their layout.
        mPresenter.initView();
    }

    @Override
    public void initLandView() {
        mToolbarLayout = findViewById(R.id.ll_toolbar_layout);
        mOperationLayout = findViewById(R.id.ll_operation_layout);
        mTvDeviceName = findViewById(R.id.tv_device_name);
        mTvRecord = findViewById(R.id.tv_video_record);

        findViewById(R.id.tv_video_snatch).setOnClickListener(this);
        findViewById(R.id.tv_video_record).setOnClickListener(this);

        // Before any updateInfo call this is null, and the title keeps the text from the layout.
        if (mCameraResInfo != null) {
            mTvDeviceName.setText(getString(R.string.shiny_device_full_name, mCameraResInfo.getMonitorName()));
        }

        mTvDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title in landscape requests portrait, the same exit that back press
                // takes.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        FrameLayout parent = findViewById(R.id.ll_land_root);
        // Index 0 places the surface beneath the overlay views already in the container.
        addView(parent, mSurfaceView);
    }


    @Override
    public void initPortView() {
        mTvDeviceType = findViewById(R.id.tv_device_type);
        mTvDeviceArea = findViewById(R.id.tv_device_area);
        mTvDeviceAddress = findViewById(R.id.tv_device_address);
        mTvDeviceName = findViewById(R.id.tv_device_name);
        mBufferingLayout = findViewById(R.id.ll_buffering_layout);
        mTvRecord = findViewById(R.id.tv_video_record);
        mIvFullScreen = findViewById(R.id.iv_full_screen);
        // Brings the record button in line with the presenter's recording state each time the
        // portrait layout is rebuilt.
        updateRecordIcon(mPresenter.isRecording());

        FrameLayout parent = findViewById(R.id.fl_monitor_layout);
        addView(parent, mSurfaceView);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_nav_video_source).setOnClickListener(this);
        findViewById(R.id.tv_nav_history_alert).setOnClickListener(this);
        findViewById(R.id.tv_video_snatch).setOnClickListener(this);
        findViewById(R.id.tv_video_record).setOnClickListener(this);
        findViewById(R.id.tv_push_alarm).setOnClickListener(this);
        findViewById(R.id.iv_full_screen).setOnClickListener(this);
    }

    private void addView(ViewGroup parent, View child) {
        // A view can have only one parent and ViewGroup.addView throws IllegalStateException for
        // an attached child, so the surface is detached from its old container first.
        if (child.getParent() != null) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        parent.addView(child, 0);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setLayoutView(int layout) {
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing intent leaves the current stream untouched.
        if (requestCode == RESULT_CAMERA_INFO && resultCode == Activity.RESULT_OK && data != null) {
            CameraResInfo.ContentBean  result = (CameraResInfo.ContentBean) data.getSerializableExtra(EXTRA_CAMERA_RES_INFO);
            mPresenter.startLive(mSurfaceView, result);
        }
    }

    private void showAlarmDialog() {
        final String[] choices = getResources().getStringArray(R.array.alarm_event);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置列表
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item, so it always falls within choices.
                String eventName = choices[which];
                // The alarm carries the address text last set by updateInfo in the portrait info
                // area.
                mPresenter.pushAlarm(eventName, mTvDeviceAddress.getText().toString());
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void updateInfo(CameraResInfo.ContentBean item) {
        // Writes to views found by initPortView; keeping item in mCameraResInfo lets a later
        // landscape layout show its name.
        mTvDeviceType.setText(item.getDeviceTypeDesc());
        mTvDeviceAddress.setText(item.getAddress());
        mTvDeviceArea.setText(item.getAreaName());
        mTvDeviceName.setText(item.getMonitorName());
        mCameraResInfo = item;
    }


    @Override
    public void updateRecordIcon(boolean isRecording) {
        // Only the portrait record button swaps icon and label; in landscape the call does
        // nothing.
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) return;
        // Not recording shows the record icon and label, recording shows the stop icon and label,
        // so the button always offers the next action.
        if (!isRecording) {
            Drawable icon = getResources().getDrawable(R.mipmap.icon_video_record);
            mTvRecord.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            mTvRecord.setText(getString(R.string.shiny_video_record));
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_stop_record);
            mTvRecord.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            mTvRecord.setText(getString(R.string.shiny_video_stop_record));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves landscape; only from portrait does it ask the presenter to release the
        // stream.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            mPresenter.releaseSource();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The framework calls this only for configuration changes the activity declares it
        // handles; the presenter then reacts to the new orientation.
        mPresenter.onOrientationChanged(newConfig);
    }

    @Override
    public void setFullScreen(boolean full) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (full) {
            // FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window
            // extend past the screen decorations; both are set or cleared together.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows the activity's foreground state through pause here and resume in
        // onResume.
        mPresenter.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // The listener exists only after startOrientationListener; disabling it stops sensor
        // callbacks once the activity is gone.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    protected BrightPresenter createPresenter() {
        return new BrightPresenter(this);
    }

    @Override
    protected BrightContract.View createView() {
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                mPresenter.releaseSource();
                break;
            case R.id.iv_full_screen:
                // Full screen needs an active stream; without one a toast explains that no camera
                // is set.
                if (mPresenter.isPlaying()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    showToast(getString(R.string.shiny_no_camera_info));
                }
                break;
            case R.id.tv_nav_video_source:
                // Opens the camera picker; its choice returns through onActivityResult under
                // RESULT_CAMERA_INFO.
                startActivityForResult(new Intent(this, ShinyProjectActivity.class), RESULT_CAMERA_INFO);
                break;
            case R.id.tv_video_snatch:
                mPresenter.videoSnatch();
                break;
            case R.id.tv_video_record:
                // The current recording state is passed so the presenter can choose between
                // starting and stopping.
                mPresenter.startRecord(mPresenter.isRecording());
                break;
            case R.id.tv_push_alarm:
                // Alarms also need a playing stream, otherwise the same no-camera toast appears.
                if (mPresenter.isPlaying()) {
                    showAlarmDialog();
                } else {
                    showToast(getString(R.string.shiny_no_camera_info));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void startOrientationListener() {
        // Angles arrive in degrees from 0 to 359, or as ORIENTATION_UNKNOWN (-1) when the device
        // lies flat, which matches no band. The gaps 31-69, 131-229 and 291-329 leave the state
        // alone, so the screen does not flip back and forth near a boundary; for example 300 does
        // nothing while 250 counts as landscape.
        mOrientationListener = new OrientationEventListener(BrightProjectActivity.this) {
            @Override
            public void onOrientationChanged(int orientation) {
                Log.e(TAG, "onOrientationChanged: " + orientation);
                // 根据角度判断横竖屏的状态
                //设置竖屏
                if (((orientation >= 0) && (orientation <= 30)) || (orientation >= 330)) {
                    if (mClick) {
                        if (!mIsLand || mClickLand) {
                            mClickPort = true;
                            mClick = false;
                            mIsLand = false;
                        }
                    } else {
                        if (mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mIsLand = false;
                            mClick = false;
                        }
                    }
                }
                //设置横屏
                else if (((orientation >= 230) && (orientation <= 290))) {
                    if (mClick) {
                        if (mIsLand || mClickPort) {
                            mClickLand = true;
                            mClick = false;
                            mIsLand = true;
                        }
                    } else {
                        if (!mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mIsLand = true;
                            mClick = false;
                        }
                    }
                    //反向横屏
                } else if (((orientation >= 70) && (orientation <= 130))) {
                    if (mClick) {
                        if (mIsLand || mClickPort) {
                            mClickLand = true;
                            mClick = false;
                            mIsLand = true;
                        }
                    } else {
                        if (!mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            mIsLand = true;
                            mClick = false;
                        }
                    }
                }
            }
        };

        // No callbacks arrive until enable; onDestroy disables the listener.
        mOrientationListener.enable();
    }
}

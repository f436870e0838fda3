/*
 * Drives a live camera-monitoring screen. On creation it logs in to the video platform using the
 * stored server config, and the user then picks a camera through a child activity whose result
 * starts a live stream. The stream URL is handed to TSVideoHelper, which renders it onto the
 * SurfaceView. ServiceManager reports login, logout, start-live, stop-live and alarm-push outcomes
 * through the listener methods implemented here, while the player's onStartPlay callback sets
 * isPlaying, which gates snapshot, recording, full screen and pause/resume forwarding. Orientation
 * is driven both by buttons and by a sensor listener started once rendering begins, and leaving
 * the screen goes through logout, whose callback calls finish.
 */
package com.evlerex.zhzz.shiny;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.rxjava.bean.CameraResInfo;
import com.evlerex.rxjava.bean.ServerConfig;
import com.evlerex.tssdk.TSVideoHelper;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.NotificationUtil;
import com.evlerex.zhzz.utils.StorageUtils;
import com.lanvitia.airimos.IMOSPlayer;
import com.lanvitia.airimos.listener.OnLoginListener;
import com.lanvitia.airimos.listener.OnLogoutListener;
import com.lanvitia.airimos.listener.OnPushAlarmListener;
import com.lanvitia.airimos.listener.OnStartLiveListener;
import com.lanvitia.airimos.listener.OnStopLiveListener;
import com.lanvitia.airimos.manager.ServiceManager;
import com.lanvitia.airimos.parameter.LoginParam;
import com.lanvitia.airimos.parameter.PushAlarmParam;
import com.lanvitia.airimos.parameter.StartLiveParam;

/**
 * 视频监控：登录视频平台，实时预览、抓拍、录像与告警推送。
 */

public class VideoMonitorActivity extends BaseActivity implements View.OnClickListener, OnLoginListener, OnLogoutListener,
        OnStopLiveListener, OnStartLiveListener, OnPushAlarmListener, IMOSPlayer.IMOSPlayerCallback {
    // Activity的TAG定义
    private static final String TAG = VideoMonitorActivity.class.getSimpleName();

    /**
     * Request code used to open ShinyProjectActivity; onActivityResult only reacts to a result
     * carrying this code and RESULT_OK.
     */
    public static final int RESULT_CAMERA_INFO = 0x10;

    /**
     * Intent extra key under which the chosen camera comes back, read as a serialized
     * CameraResInfo.ContentBean.
     */
    public static final String EXTRA_CAMERA_RES_INFO = "extra_camera_res_info";

    private TextView mTvDeviceType;
    private TextView mTvDeviceArea;
    private TextView mTvDeviceAddress;
    private TextView mTvDeviceName;
    private View mLineView;
    private View mDeviceArea;
    /**
     * Starts empty, so the device-name titles read blank until updateInfo stores the chosen
     * camera's monitor name.
     */
    private String mCameraName = "";
    /**
     * Stays null until a camera is picked; alarm push and the landscape record button refuse to
     * act while it is empty.
     */
    private String mCameraCode;
    private View mBufferingLayout;
    private TextView mTvRecord;

    /**
     * Built fresh each time the landscape controls are opened, so it stays null until the first
     * tap on the video in landscape.
     */
    private PopupWindow mMediaController;

    //横竖屏切换，竖屏的默认控制条
    private View mMediaControllerPortrait;
    /**
     * Created in startListener once rendering starts, and disabled in onDestroy or when playback
     * restarts.
     */
    private OrientationEventListener mOrientationListener;
    /**
     * Last orientation the sensor listener settled on; it keeps the listener from re-requesting
     * the same orientation on every sensor event.
     */
    private boolean mIsLand = false;
    private boolean mClick = false;
    private boolean mClickLand = true;
    private boolean mClickPort = true;
    /**
     * Becomes true only in the UI-thread runnable posted by onStartPlay, and false when
     * onActivityResult tears down a running stream.
     */
    private boolean isPlaying = false;

    private SurfaceView mSurfaceView;
    private TSVideoHelper mVideoHelper;
    private View mToolBar;
    /**
     * Path returned by startRecord, kept so the stop-record toast can name the file.
     */
    private String mRecordPath;
    private View mBottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Login begins as soon as the screen is created; its result, and the dismissal of the
        // waiting dialog, arrive in onLoginResult.
        connectServer();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_remote_video;
    }

    @Override
    public void showError(int state) {

    }

    @Override
    protected void initView() {
        mTvDeviceType = findViewById(R.id.tv_device_type);
        mTvDeviceArea = findViewById(R.id.tv_device_area);
        mTvDeviceAddress = findViewById(R.id.tv_device_address);
        mTvDeviceName = findViewById(R.id.tv_device_name);
        mLineView = findViewById(R.id.view_line);
        mDeviceArea = findViewById(R.id.ll_device_info);
        mBottomBar = findViewById(R.id.bottom_bar);
        mToolBar = findViewById(R.id.toolbar);
        mSurfaceView = findViewById(R.id.surface_view);
        mBufferingLayout = findViewById(R.id.ll_buffering_layout);
        // The helper is only bound to the surface later, through initial() in onActivityResult,
        // before any stream is played.
        mVideoHelper = new TSVideoHelper();
        mTvRecord = findViewById(R.id.tv_video_record);
        mMediaControllerPortrait = findViewById(R.id.rl_ts_toolbar_portrait);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_nav_video_source).setOnClickListener(this);
        findViewById(R.id.tv_nav_history_alert).setOnClickListener(this);
        findViewById(R.id.tv_video_snatch).setOnClickListener(this);
        findViewById(R.id.tv_video_record).setOnClickListener(this);
        findViewById(R.id.tv_push_alarm).setOnClickListener(this);
        findViewById(R.id.iv_full_screen).setOnClickListener(this);
        // Tapping the video toggles the playback controls through cycleMediaController.
        mSurfaceView.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CAMERA_INFO && resultCode == Activity.RESULT_OK && data != null) {
            if (isPlaying) {
                // a running recording is stopped as the record button stops it
                if (mVideoHelper.isRecording()) {
                    onClick(mTvRecord);
                }
                // The old session is destroyed before the helper is bound to the surface again,
                // and isPlaying drops so the controls refuse to act until the new stream reports
                // onStartPlay.
                mVideoHelper.onDestroy();
                isPlaying = false;
            }
            mVideoHelper.initial(mSurfaceView);
            CameraResInfo.ContentBean contentBean = (CameraResInfo.ContentBean) data.getSerializableExtra
                    (EXTRA_CAMERA_RES_INFO);
            // Requests a live stream for the chosen device; the URL arrives asynchronously in
            // onStartLiveResult.
            startLive(contentBean.getDeviceCode());
            mCameraCode = contentBean.getDeviceCode();
            updateInfo(contentBean);
        }
    }

    private void updateInfo(CameraResInfo.ContentBean contentBean) {
        // The monitor name is kept in a field because the landscape popup title is also built from
        // it.
        mCameraName = contentBean.getMonitorName();
        mTvDeviceType.setText(contentBean.getDeviceTypeDesc());
        mTvDeviceAddress.setText(contentBean.getAddress());
        mTvDeviceArea.setText(contentBean.getAreaName());
        mTvDeviceName.setText(getString(R.string.shiny_device_full_name, mCameraName));
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only rotates to portrait; in portrait it releases the player and logs
        // out, and the activity closes in onLogoutResult rather than through the default back
        // handling.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            releaseSource();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation changes are handled in place here: landscape hides the surrounding chrome
        // and goes full screen, and portrait restores it.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideView();
            setFullScreen(true);
        } else {
            showView();
            setFullScreen(false);
        }
    }

    /**
     * 全屏显示
     *
     * @param fullScreen
     */
    private void setFullScreen(boolean fullScreen) {
        // Modifies the current window attributes, then writes them back so the fullscreen flag
        // change takes effect.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (fullScreen) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void hideView() {
        mToolBar.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        mDeviceArea.setVisibility(View.GONE);
        mLineView.setVisibility(View.GONE);
        // The portrait control bar is hidden here, but showView does not bring it back, so after
        // returning to portrait it stays hidden until the video is tapped.
        mMediaControllerPortrait.setVisibility(View.GONE);
    }

    private void showView() {
        mToolBar.setVisibility(View.VISIBLE);
        mBottomBar.setVisibility(View.VISIBLE);
        mDeviceArea.setVisibility(View.VISIBLE);
        mLineView.setVisibility(View.VISIBLE);
        // The landscape popup is dismissed when returning to portrait, so it does not stay open
        // over the portrait layout.
        if (mMediaController != null && mMediaController.isShowing()) {
            mMediaController.dismiss();
        }
    }

    /**
     * 释放资源
     */
    private void releaseSource() {
        // Destroys playback first, then logs out; onLogoutResult calls finish whatever error code
        // comes back.
        mVideoHelper.onDestroy();
        ServiceManager.logout(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded to the helper only while a stream is rendering, so the
        // helper is left alone before any camera plays.
        if (isPlaying) {
            mVideoHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPlaying) {
            mVideoHelper.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Stops orientation callbacks so the listener does not keep requesting orientations after
        // the activity is destroyed.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    private void videoSnatch() {
        // A snapshot is refused until onStartPlay has marked the stream as playing.
        if (!isPlaying) {
            Toast.makeText(this, getString(R.string.shiny_no_camera_info), Toast.LENGTH_LONG).show();
            return;
        }
        String path = mVideoHelper.snatch(StorageUtils.createSnatchFile());
        // The success toast appears only when the helper returns a non-empty path; otherwise
        // nothing is shown.
        if (!TextUtils.isEmpty(path)) {
            Toast.makeText(this, getString(R.string.button_snatch, path), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Besides handling real taps, onActivityResult calls this with mTvRecord to stop a running
        // recording through the same path.
        switch (v.getId()) {
            case R.id.iv_back:
                //退出
                releaseSource();
                break;
            case R.id.iv_full_screen:
                if (isPlaying) {
                    // Only requests landscape; hiding the views and entering full screen happen in
                    // onConfigurationChanged.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    Toast.makeText(this, getString(R.string.shiny_no_camera_info), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.surface_view:
                cycleMediaController();
                break;
            case R.id.tv_nav_video_source:
                // The chosen camera comes back in onActivityResult under RESULT_CAMERA_INFO.
                startActivityForResult(new Intent(this, ShinyProjectActivity.class), RESULT_CAMERA_INFO);
                break;
            case R.id.tv_video_snatch:
                videoSnatch();
                break;
            case R.id.tv_video_record:
                if (!isPlaying) {
                    Toast.makeText(this, getString(R.string.shiny_no_camera_info), Toast.LENGTH_LONG).show();
                    return;
                }
                // The button toggles recording: stopping restores the record icon and label and
                // shows the saved path, while starting stores the new file path and switches the
                // button to its stop state.
                if (mVideoHelper.isRecording()) {
                    mVideoHelper.stopRecord();
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_video_record);
                    mTvRecord.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    mTvRecord.setText(getString(R.string.shiny_video_record));
                    Toast.makeText(this, getString(R.string.shiny_toast_record_success, mRecordPath),
                            Toast.LENGTH_LONG).show();
                    // Cancels the notification with id 256; the landscape stop path cancels the
                    // same id.
                    NotificationUtil.cancelNotify(this, 256);
                } else {
                    mRecordPath = mVideoHelper.startRecord(StorageUtils.createRecordFile());
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_stop_record);
                    mTvRecord.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    mTvRecord.setText(getString(R.string.shiny_video_stop_record));
                    NotificationUtil.showRecordingNotify(this);
                }
                break;
            case R.id.tv_push_alarm:
                // Alarm push needs only a chosen camera code, not an active stream.
                if (TextUtils.isEmpty(mCameraCode)) {
                    Toast.makeText(this, getString(R.string.shiny_no_camera_info), Toast.LENGTH_LONG).show();
                    return;
                }
                PushAlarmParam pushAlarmParam = new PushAlarmParam();
                pushAlarmParam.setCameraCode(mCameraCode);
                pushAlarmParam.setAlarmType(401);
                pushAlarmParam.setAlarmDesc("Android推送告警测试");
                // Sends a fixed alarm type and description for the current camera; the result is
                // reported in onPushAlarmResult.
                ServiceManager.pushAlarmMessage(pushAlarmParam, this);
                break;
            default:
                break;
        }
    }

    /**
     * 显示或隐藏播放控制条
     */
    private void cycleMediaController() {
        // Portrait toggles the inline control bar, while landscape toggles a popup laid over the
        // video.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mMediaControllerPortrait.getVisibility() == View.GONE) {
                mMediaControllerPortrait.setVisibility(View.VISIBLE);
            } else {
                mMediaControllerPortrait.setVisibility(View.GONE);
            }
        } else {
            if (mMediaController != null && mMediaController.isShowing()) {
                mMediaController.dismiss();
            } else {
                //设置控制条
                View controller = LayoutInflater.from(this).inflate(R.layout.popup_ts_toolbar, null);
                // The popup takes the surface's current size and is focusable, which the fourth
                // constructor argument sets to true.
                mMediaController = new PopupWindow(controller, mSurfaceView.getWidth(), mSurfaceView.getHeight(), true);
                mMediaController.setTouchable(true);
                controller.findViewById(R.id.ll_ts_toolbar).setOnClickListener(mControllerClickListener);
                controller.findViewById(R.id.iv_video_record_land).setOnClickListener(mControllerClickListener);
                controller.findViewById(R.id.iv_screen_shot_land).setOnClickListener(mControllerClickListener);
                TextView title = controller.findViewById(R.id.tv_controller_title);
                title.setText(getString(R.string.shiny_device_full_name, mCameraName));
                title.setOnClickListener(mControllerClickListener);
                mMediaController.showAsDropDown(mSurfaceView, 0, 0);
            }
        }
    }

    /**
     * Handles taps inside the landscape popup: the title returns to portrait, the two icons record
     * or take a snapshot, and the background closes the popup.
     */
    private View.OnClickListener mControllerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_controller_title:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case R.id.iv_video_record_land:
                    //点击录像
                    if (TextUtils.isEmpty(mCameraCode)) {
                        Toast.makeText(VideoMonitorActivity.this, getString(R.string.shiny_no_camera_info),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (mVideoHelper.isRecording()) {
                        mVideoHelper.stopRecord();
                        Toast.makeText(VideoMonitorActivity.this, getString(R.string.shiny_toast_record_success,
                                mRecordPath), Toast.LENGTH_LONG).show();
                        NotificationUtil.cancelNotify(VideoMonitorActivity.this, 256);
                    } else {
                        mRecordPath = mVideoHelper.startRecord(StorageUtils.createRecordFile());
                        NotificationUtil.showRecordingNotify(VideoMonitorActivity.this);
                    }
                    break;
                case R.id.iv_screen_shot_land:
                    //点击抓拍
                    videoSnatch();
                    break;
                case R.id.ll_ts_toolbar:
                    // Tapping the popup's background layout closes it.
                    mMediaController.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onLoginResult(long errCode, String requestId) {
        // Closes the waiting dialog opened in connectServer before reporting the outcome; an error
        // code of 0 means success.
        cancelDialog();
        if (errCode == 0) {
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "登录失败：" + errCode + "," + requestId, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLogoutResult(long errCode, String requestId) {
        if (errCode == 0) {
            Log.e(TAG, "登出成功.");
        } else {
            Log.e(TAG, "登出失败：" + errCode + "," + requestId);
        }
        // Closes the screen after logout whether it succeeded or failed.
        finish();
    }

    @Override
    public void onStopLiveResult(long errCode, String requestId) {
        if (errCode == 0) {
            // On success the local player stops as well; on failure the request id is shown.
            mVideoHelper.stopPlay();
        } else {
            Toast.makeText(this, requestId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStartLiveResult(long errCode, String requestId, String url) {
        // On success the URL goes to the helper with this activity as the player callback, so
        // rendering is reported through onStartPlay. Every failure hides the buffering spinner;
        // code 3936 gets its own message, and other codes show the request id.
        if (errCode == 0) {
            mVideoHelper.startPlay(url, mCameraCode, this);
        } else if (errCode == 3936) {
            showBufferingProgressBar(false);
            Toast.makeText(this, getString(R.string.shiny_invalid_camera_resource), Toast.LENGTH_SHORT).show();
        } else {
            showBufferingProgressBar(false);
            Toast.makeText(this, requestId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPushAlarmResult(long errCode, String desc) {
        if (errCode == 0) {
            Toast.makeText(this, "告警推送成功", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "告警推送失败：" + errCode + "," + desc, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStartPlay() {
        Log.e(TAG, "Start rendering.");
        // The callback may arrive off the main thread, so state and view changes are posted to the
        // UI thread. The orientation listener starts only once frames are rendering.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isPlaying = true;
                showBufferingProgressBar(false);
                startListener();
            }
        });
    }

    private void showBufferingProgressBar(boolean isShow) {
        if (isShow) {
            mBufferingLayout.setVisibility(View.VISIBLE);
        } else {
            mBufferingLayout.setVisibility(View.GONE);
        }
    }

    public void stopLive() {
        // Stops the stream using the helper's current play session; the result comes to
        // onStopLiveResult.
        ServiceManager.stopLive(mVideoHelper.getPlaySession(), this);
    }

    /**
     * 开始实时播放
     *
     * @param cameraCode 监控设备编码
     */
    private void startLive(String cameraCode) {
        StartLiveParam startLiveParam = new StartLiveParam();
        startLiveParam.setCameraCode(cameraCode);
        // Asks for the secondary stream with fixed bitrate, frame rate and resolution values,
        // passed as they are. The spinner then stays visible until onStartPlay or a failed
        // onStartLiveResult hides it.
        startLiveParam.setUseSecondStream(true);
        startLiveParam.setBitrate(512);
        startLiveParam.setFramerate(16);
        startLiveParam.setResolution(2);
        ServiceManager.startLive(startLiveParam, this);
        showBufferingProgressBar(true);
    }

    private void connectServer() {
        ServerConfig serverConfig = Globals.getServerConfig();
        // With no config, an empty account or no "host:port" address, no login is attempted and the
        // screen stays without a session.
        if (null == serverConfig) {
            Toast.makeText(this, getString(R.string.conf_empty_account), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(Globals.getServerConfig().getVideoPlatformAccount())
                || TextUtils.isEmpty(serverConfig.getVideoPlatformConnect())
                || serverConfig.getVideoPlatformConnect().split(":").length < 2) {
            Toast.makeText(this, "视频监控服务无法启动，地址为空", Toast.LENGTH_LONG).show();
        } else {
            showDialog(getString(R.string.dialog_waiting_connect));
            String videoPlatformConnect = serverConfig.getVideoPlatformConnect();
            // The connect string is split on ':'; for example "videohost:8080" gives server
            // "videohost" and port 8080. Parts after a second ':' are ignored, and a non-numeric
            // port makes Integer.parseInt throw NumberFormatException.
            String[] split = videoPlatformConnect.split(":");
            String server = split[0];
            int port = Integer.parseInt(split[1]);
            String username = serverConfig.getVideoPlatformAccount();
            String password = serverConfig.getVideoPlatformPassword();
            LoginParam loginParam = new LoginParam();
            loginParam.setServer(server);
            loginParam.setPort(port);
            loginParam.setUserName(username);
            loginParam.setPassword(password);
            ServiceManager.login(loginParam, this);
        }
    }

    /**
     * 开启方向监听
     */
    private void startListener() {
        // A camera picked again starts playback again: the previous listener stops first.
        if (mOrientationListener != null) {
            // A camera picked again starts playback again, so any earlier listener is switched off
            // before the new one is enabled.
            mOrientationListener.disable();
        }
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                Log.e(TAG, "onOrientationChanged: " + orientation);
                // Only three bands act: 0–30 or 330 and above means portrait, 230–290 means
                // landscape, and 70–130 means reverse landscape. Angles in between, and the -1
                // reported when the device lies flat, change nothing, which keeps small tilts from
                // flipping the screen.
                if (((orientation >= 0) && (orientation <= 30)) || (orientation >= 330)) {
                    //竖屏切竖屏
                    if (mClick) {
                        if (mIsLand && !mClickLand) {
                            return;
                        } else {
                            mClickPort = true;
                            mClick = false;
                            mIsLand = false;
                        }
                    } else {
                        // Portrait is requested only when the last settled state was landscape, so
                        // steady portrait readings cause no repeated requests.
                        if (mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mIsLand = false;
                            mClick = false;
                        }
                    }
                } else if ((orientation >= 230) && (orientation <= 290)) {
                    //向左翻转270
                    if (mClick) {
                        if (!mIsLand && !mClickPort) {
                            return;
                        } else {
                            mClickLand = true;
                            mClick = false;
                            mIsLand = true;
                        }
                    } else {
                        // For example, a reading of 250 with mIsLand false requests landscape and
                        // sets mIsLand to true.
                        if (!mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mIsLand = true;
                            mClick = false;
                        }
                    }
                } else if ((orientation >= 70) && (orientation <= 130)) {
                    //向右翻转90
                    if (mClick) {
                        if (!mIsLand && !mClickPort) {
                            return;
                        } else {
                            mClickLand = true;
                            mClick = false;
                            mIsLand = true;
                        }
                    } else {
                        // Because mIsLand is already true after a landscape request, a later
                        // reading such as 100 does not switch to reverse landscape until the
                        // device first passes through the portrait band.
                        if (!mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            mIsLand = true;
                            mClick = false;
                        }
                    }
                }
            }
        };
        mOrientationListener.enable();
    }
}

/*
 * Runs the live camera screen against the video platform: the first initView logs in through
 * ServiceManager, startLive asks the platform for a stream, and onStartLiveResult hands the
 * returned stream token to TSVideoHelper, whose player callbacks are posted to the main thread and
 * set mPlaying. Snapshots and recording go through the helper only while mPlaying is true, and
 * alarms go to the server through CHDZService. releaseSource stops recording, closes the stream
 * and logs out, and onLogoutResult then finishes the activity; mReleasing makes stream and player
 * callbacks that arrive during that teardown do nothing.
 */
package com.evlerex.zhzz.bright.presenter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.CameraResInfo;
import com.evlerex.rxjava.bean.ServerConfig;
import com.evlerex.tssdk.TSVideoHelper;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.bright.contract.BrightContract;
import com.evlerex.zhzz.main.base.BasePresenter;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.NotificationUtil;
import com.evlerex.zhzz.utils.StorageUtils;
import com.google.gson.JsonObject;
import com.lanvitia.airimos.IMOSPlayer;
import com.lanvitia.airimos.listener.OnLoginListener;
import com.lanvitia.airimos.listener.OnLogoutListener;
import com.lanvitia.airimos.listener.OnStartLiveListener;
import com.lanvitia.airimos.listener.OnStopLiveListener;
import com.lanvitia.airimos.manager.ServiceManager;
import com.lanvitia.airimos.parameter.LoginParam;
import com.lanvitia.airimos.parameter.StartLiveParam;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * 雪亮工程视频监控：登录视频平台，实时预览、抓拍、录像、告警推送与横竖屏切换。
 */
public class BrightPresenter extends BasePresenter<BrightContract.View> implements OnLoginListener,
        OnLogoutListener, OnStartLiveListener, OnStopLiveListener, IMOSPlayer.IMOSPlayerCallback {
    private static final String TAG = BrightPresenter.class.getSimpleName();
    private static final int RECORDING_NOTIFY_ID = 256;

    private final Activity mActivity;
    private final TSVideoHelper mVideoHelper = new TSVideoHelper();
    /**
     * Main-thread handler used to move player callbacks onto the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Camera last passed to startLive; kept so a rebuilt portrait layout can show its info again.
     */
    private CameraResInfo.ContentBean mCamera;
    /**
     * Path returned by the last successful startRecord, shown in the toast when recording stops.
     */
    private String mRecordPath;
    /**
     * Set on the first initView, so orientation changes, which call initView again, do not log in
     * twice.
     */
    private boolean mLoginStarted;
    /**
     * True only between onStartPlay and a player error, a new startLive or releaseSource; it gates
     * snapshot, record, pause and resume.
     */
    private boolean mPlaying;
    /**
     * Keeps the orientation listener from being started more than once, since onStartPlay runs for
     * every stream.
     */
    private boolean mListening;
    /**
     * Set once by releaseSource and never cleared; late callbacks check it and return.
     */
    private boolean mReleasing;

    public BrightPresenter(Activity activity) {
        mActivity = activity;
    }

    public int getLayout() {
        return isLand() ? R.layout.activity_bright_project_land : R.layout.activity_bright_project;
    }

    private boolean isLand() {
        return getView().getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Binds the views of the current layout; the first call also logs in to the video platform.
     */
    public void initView() {
        // Only the portrait layout shows camera info, so only it is refilled with the current
        // camera.
        if (isLand()) {
            getView().initLandView();
        } else {
            getView().initPortView();
            if (mCamera != null) {
                getView().updateInfo(mCamera);
            }
        }
        if (!mLoginStarted) {
            mLoginStarted = true;
            connectServer();
        }
    }

    private void connectServer() {
        ServerConfig serverConfig = Globals.getServerConfig();
        String connect = serverConfig == null ? null : serverConfig.getVideoPlatformConnect();
        // The connect string is "host:port".
        if (TextUtils.isEmpty(connect) || !connect.contains(":")) {
            // Login is skipped and mLoginStarted stays true, so later initView calls do not retry
            // it.
            toast(mActivity.getString(R.string.video_platform_unavailable));
            return;
        }
        // For example "host:8800" gives server "host" and port 8800; only the first two pieces of
        // the split are used.
        String[] split = connect.split(":");
        LoginParam loginParam = new LoginParam();
        loginParam.setServer(split[0]);
        loginParam.setPort(Integer.parseInt(split[1]));
        loginParam.setUserName(serverConfig.getVideoPlatformAccount());
        loginParam.setPassword(serverConfig.getVideoPlatformPassword());
        ServiceManager.login(loginParam, this);
    }

    public boolean isRecording() {
        return mVideoHelper.isRecording();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Plays the camera on the surface; a stream already open is closed on the platform first.
     */
    public void startLive(SurfaceView surfaceView, CameraResInfo.ContentBean camera) {
        // A running recording is closed first, so its file and notification are finished before
        // the player is replaced.
        if (isRecording()) {
            stopRecording();
        }
        // A stream still open is stopped on the platform with a null listener rather than this
        // presenter.
        if (mVideoHelper.getPlaySession() != null) {
            ServiceManager.stopLive(mVideoHelper.getPlaySession(), null);
        }
        // The old player is released and a new one is bound to the given surface, with mPlaying
        // false until onStartPlay.
        mVideoHelper.onDestroy();
        mPlaying = false;
        mVideoHelper.initial(surfaceView);
        mCamera = camera;
        getView().updateInfo(camera);
        getView().showBufferingBar(true);

        StartLiveParam startLiveParam = new StartLiveParam();
        startLiveParam.setCameraCode(camera.getDeviceCode());
        // Asks for the second stream with fixed bitrate, frame rate and resolution settings; the
        // stream token comes back in onStartLiveResult.
        startLiveParam.setUseSecondStream(true);
        startLiveParam.setBitrate(512);
        startLiveParam.setFramerate(16);
        startLiveParam.setResolution(2);
        ServiceManager.startLive(startLiveParam, this);
    }

    /**
     * Reports an alarm of the playing camera to the server (the screen offers it only while playing).
     */
    public void pushAlarm(String eventName, String address) {
        JsonObject alarm = new JsonObject();
        alarm.addProperty("deviceCode", mCamera.getDeviceCode());
        alarm.addProperty("monitorName", mCamera.getMonitorName());
        alarm.addProperty("eventName", eventName);
        alarm.addProperty("address", address);
        CHDZService.getInstance().requestPushAlarm(Globals.getAccessToken().getAccess_token(), alarm.toString(),
                new CHDZService.onRequestCallback<Response<ResponseBody>>() {
                    @Override
                    public void onSuccess(Response<ResponseBody> response) {
                        // A status outside 200 to 299 is reported with its code, and a transport
                        // failure with the exception message.
                        toast(response.isSuccessful() ? mActivity.getString(R.string.push_alarm_success)
                                : mActivity.getString(R.string.push_alarm_failed, String.valueOf(response.code())));
                    }

                    @Override
                    public void onError(Throwable e) {
                        toast(mActivity.getString(R.string.push_alarm_failed, e.getMessage()));
                    }
                });
    }

    public void videoSnatch() {
        if (!mPlaying) {
            toast(mActivity.getString(R.string.shiny_no_camera_info));
            return;
        }
        // A null path, meaning the player is gone or the snapshot failed, shows no toast.
        String path = mVideoHelper.snatch(StorageUtils.createSnatchFile());
        if (!TextUtils.isEmpty(path)) {
            toast(mActivity.getString(R.string.button_snatch, path));
        }
    }

    /**
     * @param isRecording the current state: true stops the recording, false starts one
     */
    public void startRecord(boolean isRecording) {
        if (!mPlaying) {
            toast(mActivity.getString(R.string.shiny_no_camera_info));
            return;
        }
        if (isRecording) {
            stopRecording();
            return;
        }
        // TSVideoHelper names the record file from the camera code and the current time, inside
        // the directory from StorageUtils.
        mRecordPath = mVideoHelper.startRecord(StorageUtils.createRecordFile());
        if (mRecordPath == null) {
            toast(mActivity.getString(R.string.video_record_failed));
            return;
        }
        // The notification and icon change only after the helper confirmed that recording started.
        NotificationUtil.showRecordingNotify(mActivity);
        getView().updateRecordIcon(true);
    }

    private void stopRecording() {
        mVideoHelper.stopRecord();
        NotificationUtil.cancelNotify(mActivity, RECORDING_NOTIFY_ID);
        toast(mActivity.getString(R.string.shiny_toast_record_success, mRecordPath));
        // getView() may be null here, so the icon update is skipped then.
        if (getView() != null) {
            getView().updateRecordIcon(false);
        }
    }

    /**
     * Stops recording and playing, closes the stream and the platform session, then finishes the
     * screen.
     */
    public void releaseSource() {
        // Repeated calls return at once, so stopLive and logout are sent only once.
        if (mReleasing) {
            return;
        }
        mReleasing = true;
        if (isRecording()) {
            stopRecording();
        }
        String streamToken = mVideoHelper.getPlaySession();
        mVideoHelper.onDestroy();
        mPlaying = false;
        if (streamToken != null) {
            // Logout follows in onStopLiveResult: tasks run in parallel, so it must not overtake.
            ServiceManager.stopLive(streamToken, this);
        } else {
            // With no open stream, logout is sent at once; onLogoutResult then finishes the
            // activity.
            ServiceManager.logout(this);
        }
    }

    public void onOrientationChanged(Configuration newConfig) {
        // Swaps to the layout of the new orientation and binds its views again; login is not
        // repeated because mLoginStarted is already set.
        getView().setLayoutView(getLayout());
        initView();
        getView().setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void pause() {
        // Pause and resume reach the player only while a stream plays.
        if (mPlaying) {
            mVideoHelper.onPause();
        }
    }

    public void resume() {
        if (mPlaying) {
            mVideoHelper.onResume();
        }
    }

    private void toast(String msg) {
        if (getView() != null) {
            getView().showToast(msg);
        }
    }

    @Override
    public void onLoginResult(long errCode, String errDesc) {
        // A failed login is only reported; nothing retries it.
        if (errCode != 0) {
            toast(mActivity.getString(R.string.video_platform_login_failed, errCode + "," + errDesc));
        }
    }

    @Override
    public void onStartLiveResult(long errCode, String errDesc, String streamToken) {
        // A stream granted after teardown began, or after the view went away, is not played.
        if (mReleasing || getView() == null) {
            return;
        }
        if (errCode == 0) {
            // The buffering bar stays until onStartPlay or showError.
            mVideoHelper.startPlay(streamToken, mCamera.getDeviceCode(), this);
            return;
        }
        getView().showBufferingBar(false);
        // Error code 3936 gets the app's invalid-camera-resource text; any other failure shows the
        // platform's own description.
        toast(errCode == 3936 ? mActivity.getString(R.string.shiny_invalid_camera_resource) : errDesc);
    }

    @Override
    public void onStartPlay() {
        // The player calls back on its own thread.
        mHandler.post(() -> {
            // Checked again on the main thread, as teardown may have started between the callback
            // and this post.
            if (mReleasing || getView() == null) {
                return;
            }
            mPlaying = true;
            getView().showBufferingBar(false);
            if (!mListening) {
                mListening = true;
                getView().startOrientationListener();
            }
        });
    }

    @Override
    public void showError(int code) {
        mHandler.post(() -> {
            if (mReleasing || getView() == null) {
                return;
            }
            // A player error clears mPlaying, so snapshot and record refuse until another stream
            // plays.
            mPlaying = false;
            getView().showBufferingBar(false);
            toast(mActivity.getString(R.string.video_play_failed, code));
        });
    }

    @Override
    public void onStopLiveResult(long errCode, String errDesc) {
        Log.i(TAG, "stopLive: " + errCode + "," + errDesc);
        // Only the teardown path logs out here; the stops made by startLive pass no listener.
        if (mReleasing) {
            ServiceManager.logout(this);
        }
    }

    @Override
    public void onLogoutResult(long errCode, String errDesc) {
        Log.i(TAG, "logout: " + errCode + "," + errDesc);
        // The activity is finished whatever the logout result, so a failed logout still closes the
        // screen.
        mActivity.finish();
    }
}

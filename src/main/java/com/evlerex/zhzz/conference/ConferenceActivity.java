/*
 * In-call screen for a joined conference. It hosts the SDK's remote and local video surfaces,
 * counts up the elapsed time, and offers hang-up, mute, audio route, camera and conference-detail
 * controls. It needs a CallInfo in the "call_info" extra and finishes at once without one. SDK
 * local broadcasts drive it: the add-local-view action re-attaches the local surfaces through
 * mHandler, and the call-end action ends the call and closes the screen. A one-thread scheduler
 * raises mAutoTime every second and posts TIME_UPDATE to mHandler, which writes the time label.
 * Camera and mute state are kept in fields here and in CallFunc, and the buttons' activated state
 * mirrors them.
 */
package com.evlerex.zhzz.conference;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.conference.callback.CallFunc;
import com.evlerex.zhzz.utils.PopupWindowUtil;
import com.huawei.opensdk.callmgr.CallInfo;
import com.huawei.opensdk.callmgr.CallMgr;
import com.huawei.opensdk.callmgr.VideoMgr;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcast;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcastReceiver;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ConferenceActivity extends BaseActivity implements LocBroadcastReceiver, View.OnClickListener {

    private static final String TAG = "ConferenceActivity";

    /**
     * Message codes handled by mHandler.
     */
    private static final int ADD_LOCAL_VIEW = 101;
    private static final int TIME_UPDATE = 100;
    /**
     * Alpha values for the switch-camera icon: half while the camera is off, full while it is on.
     */
    private static final int HALF_ALPHA = 127;
    private static final int NOT_ALPHA = 255;

    private FrameLayout mLocalVideoView;
    private FrameLayout mHideVideoView;
    private FrameLayout mRemoteVideoView;

    private TextView mShowTimeView;
    private ScheduledExecutorService mService;

    private CallInfo mCallInfo;
    private CallFunc mCallFunc;
    private CallMgr mCallMgr;

    /**
     * SDK local broadcast actions, registered in onResume and unregistered in onDestroy. onReceive
     * switches on the same strings.
     */
    private String[] mActions = {
            "com.huawei.opensdk.call.end",
            "com.huawei.opensdk.call.addlocalview",
            "com.huawei.opensdk.call.dellocalview"
    };

    private LinearLayout mMediaGroupBtn;
    private FrameLayout mVideoHangupArea;
    private FrameLayout mConfDetailArea;
    private FrameLayout mVideoSpeakerArea;
    private FrameLayout mVideoMuteArea;
    private ImageView mMediaMoreBtn;

    private PopupWindow mPopupWindow;
    private LinearLayout mSwitchCameraBtn;
    private ImageView mCameraStatusImage;
    private TextView mCameraStatusText;
    private ImageView mSwitchCameraImage;
    private TextView mSwitchCameraText;

    private HeadsetPlugReceiver headsetPlugReceiver;

    /**
     * Seconds since the timer started. The scheduler thread writes it, and the TIME_UPDATE
     * handling reads it.
     */
    private int mAutoTime = 0;
    private boolean mIsCameraClose = false;
    /**
     * Index passed to switchCamera. It starts at 1, and the switch button flips it between 1 and
     * 0.
     */
    private int mCameraIndex = 1;
    private String mConfId;

    /**
     * Created with the no-argument constructor in a field initializer, so it binds to the looper
     * of the thread that builds the activity, the main thread. Its messages run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_UPDATE:
                    setTime(formatTimeFString(mAutoTime));
                    break;
                case ADD_LOCAL_VIEW:
                    Log.e(TAG, "ADD_LOCAL_VIEW");
                    // Re-attaches only the local preview and the hidden local view, leaving the
                    // remote surface where it is.
                    addSurfaceView(true);
                    VideoMgr.getInstance().setAutoRotation(this, true, 1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on and lets the call show over the lock screen, dismissing the
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);

        mCallMgr = CallMgr.getInstance();
        mCallFunc = CallFunc.getInstance();

        Intent intent = getIntent();
        mCallInfo = (CallInfo) intent.getSerializableExtra("call_info");
        mConfId = intent.getStringExtra("conf_id");
        // Without call info the activity finishes before the timer and the headset receiver start,
        // so mService stays null and onDestroy skips both.
        if (mCallInfo == null) {
            Log.e(TAG, "No call info found.");
            finish();
            return;
        }

        startTimer();
        registerHeadsetPlugReceiver();
    }

    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetPlugFilter = new IntentFilter();
        headsetPlugFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, headsetPlugFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration runs every time the screen resumes.
        LocBroadcast.getInstance().registerBroadcast(this, mActions);

        // Attaches all three surfaces on each resume, taking them out of any container that still
        // holds them.
        addSurfaceView(false);
        VideoMgr.getInstance().setAutoRotation(this, true, 1);
    }

    @Override
    protected void initView() {
        mRemoteVideoView = findViewById(R.id.remote_video);
        mLocalVideoView = findViewById(R.id.local_video);
        mHideVideoView = findViewById(R.id.hide_video_view);
        mShowTimeView = findViewById(R.id.call_time);
        mLocalVideoView.setVisibility(View.VISIBLE);

        mMediaGroupBtn = findViewById(R.id.conf_tool_bar);

        mVideoHangupArea = findViewById(R.id.video_hangup_area);
        mVideoHangupArea.setOnClickListener(this);

        mConfDetailArea = findViewById(R.id.video_plate_area);
        mConfDetailArea.setOnClickListener(this);

        mVideoMuteArea = findViewById(R.id.video_mute_area);
        mVideoMuteArea.setOnClickListener(this);

        mVideoSpeakerArea = findViewById(R.id.video_speaker_area);
        mVideoSpeakerArea.setOnClickListener(this);

        mMediaMoreBtn = findViewById(R.id.media_btn_more);
        mMediaMoreBtn.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen here; it only ends the call. The activity finishes when
        // the call-end action reaches onReceive.
        mCallMgr.endCall(mCallInfo.getCallID());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_conference;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops pending TIME_UPDATE and ADD_LOCAL_VIEW messages so none of them reaches the views
        // after destroy.
        mHandler.removeCallbacksAndMessages(null);
        LocBroadcast.getInstance().unRegisterBroadcast(this, mActions);
        // the receiver is not registered when onCreate finished early without call info
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
        }
        if (mService != null) {
            // Stops the tick task; otherwise the scheduler thread would keep posting to mHandler.
            mService.shutdown();
            mService = null;
        }
    }

    /**
     * With true, only the local preview and hidden view are refreshed. With false, the remote view
     * is attached first.
     */
    private void addSurfaceView(boolean localVideoView) {
        if (!localVideoView) {
            addSurfaceView(mRemoteVideoView, VideoMgr.getInstance().getRemoteVideoView());
        }

        addSurfaceView(mLocalVideoView, VideoMgr.getInstance().getLocalVideoView());
        addSurfaceView(mHideVideoView, VideoMgr.getInstance().getLocalHideView());
    }

    /**
     * A null surface from VideoMgr is skipped. A View can have only one parent, so an attached
     * surface is taken out first. removeAllViews clears every child of that old parent, not just
     * this surface.
     */
    private void addSurfaceView(ViewGroup root, SurfaceView surfaceView) {
        if (surfaceView == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) surfaceView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        root.addView(surfaceView);
    }

    public void setTime(String callTime) {
        mShowTimeView.setText(callTime);
    }

    /**
     * The first tick comes after 1 second and then one each second. The task runs on the scheduler
     * thread and hands the label update to mHandler.
     */
    public void startTimer() {
        if (mService == null) {
            mService = Executors.newScheduledThreadPool(1);
        }
        mService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mAutoTime++;
                mHandler.sendEmptyMessage(TIME_UPDATE);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Worked example: 3725 seconds gives hh 1, mm (3725 - 3600) / 60 = 2 and ss 5. "%2d" pads
     * these to " 1", " 2" and " 5", and replacing spaces yields "01:02:05". Hours past 99 take
     * more digits.
     */
    private String formatTimeFString(long second) {
        int hh = parseLongToInt(second / 3600);
        int mm = parseLongToInt((second - hh * 3600L) / 60);
        int ss = parseLongToInt(second % 60);

        return String.format("%2d:%2d:%2d", hh, mm, ss).replace(' ', '0');
    }

    private int parseLongToInt(long value) {
        // Narrows by dropping the high bits. The values come from an int counter, so they fit.
        return Long.valueOf(value).intValue();
    }

    @Override
    public void onReceive(String action, Object obj) {
        Log.e(TAG, "onReceive: " + action);
        switch (action) {
            case "com.huawei.opensdk.call.addlocalview":
                // The view work is handed to mHandler rather than done inside this callback.
                mHandler.sendEmptyMessage(ADD_LOCAL_VIEW);
                break;
            case "com.huawei.opensdk.call.end":
                // The CallInfo carried by the action is only logged. The call that gets ended is
                // the one this screen was started with.
                if (obj instanceof CallInfo) {
                    CallInfo callInfo = (CallInfo) obj;
                    Log.e(TAG, "ACTION_CALL_END, info: " + callInfo.toString());
                }
                mCallMgr.endCall(mCallInfo.getCallID());
                finish();
                break;
            // Registered but left without any handling.
            case "com.huawei.opensdk.call.dellocalview":
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_speaker_area:
                // The button shows as activated when the new route code is 1.
                int type = CallMgr.getInstance().switchAudioRoute();
                mVideoSpeakerArea.setActivated(type == 1);
                break;
            case R.id.video_mute_area:
                // The mute state lives in CallFunc, outside this activity. It and the button flip
                // only when muteMic reports success.
                boolean isMute = mCallFunc.isMuteStatus();
                if (CallMgr.getInstance().muteMic(mCallInfo.getCallID(), !isMute)) {
                    mCallFunc.setMuteStatus(!isMute);
                    mVideoMuteArea.setActivated(!isMute);
                }

                break;
            case R.id.video_hangup_area:
                mCallMgr.endCall(mCallInfo.getCallID());
                break;
            case R.id.video_plate_area:
                Intent intent = new Intent();
                intent.setClass(ConferenceActivity.this, ConfDetailActivity.class);
                intent.putExtra("conf_id", mConfId);
                startActivity(intent);
                break;
            case R.id.media_btn_more:
                // A new popup is inflated on every tap, and the camera fields are rebound to its
                // views. Its status text starts from mIsCameraClose.
                View contentView = getLayoutInflater().inflate(R.layout.popup_video_call, null);
                mSwitchCameraBtn = contentView.findViewById(R.id.switch_camera_btn);
                mSwitchCameraBtn.setOnClickListener(this);
                LinearLayout cameraStatusBtn = contentView.findViewById(R.id.switch_camera_status_btn);
                cameraStatusBtn.setOnClickListener(this);

                mCameraStatusImage = contentView.findViewById(R.id.iv_camera_status);
                mCameraStatusText = contentView.findViewById(R.id.tv_camera_status);
                mSwitchCameraImage = contentView.findViewById(R.id.iv_camera_switch);
                mSwitchCameraText = contentView.findViewById(R.id.tv_camera_switch);
                mCameraStatusText.setText(mIsCameraClose ? getString(R.string.open_local_camera) :
                        getString(R.string.close_local_camera));

                mPopupWindow = PopupWindowUtil.generatePopupWindow(contentView);
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clears the activated state the more button got when the popup opened.
                        mMediaMoreBtn.setActivated(false);
                    }
                });
                // Anchored at the bottom end of the call area and raised by the toolbar height, so
                // the popup sits above the toolbar.
                mPopupWindow.showAtLocation((View) findViewById(R.id.video_call_area), Gravity.BOTTOM | Gravity.END,
                        0, mMediaGroupBtn.getHeight());
                mMediaMoreBtn.setActivated(true);
                break;
            case R.id.switch_camera_btn:
                // While the camera is closed, the switch button does nothing.
                if (mIsCameraClose) {
                    return;
                }

                // Worked example: 1 becomes 0, 0 becomes 1, and any other value becomes 1.
                mCameraIndex = 1 != mCameraIndex ? 1 : 0;
                CallMgr.getInstance().switchCamera(mCallInfo.getCallID(), mCameraIndex);
                break;
            case R.id.switch_camera_status_btn:
                // These views belong to the popup, so this case is only reached from a popup that
                // has bound them.
                mIsCameraClose = !mIsCameraClose;
                mCameraStatusImage.setActivated(mIsCameraClose);
                mCameraStatusText.setText(mIsCameraClose ? getString(R.string.open_local_camera) :
                        getString(R.string.close_local_camera));
                if (mIsCameraClose) {
                    CallMgr.getInstance().closeCamera(mCallInfo.getCallID());
                } else {
                    CallMgr.getInstance().openCamera(mCallInfo.getCallID());
                }

                // The switch-camera icon and text are dimmed while the camera is off, matching the
                // early return above.
                mSwitchCameraImage.getDrawable().setAlpha(mIsCameraClose ? HALF_ALPHA : NOT_ALPHA);
                mSwitchCameraText.setActivated(mIsCameraClose);
                break;
        }
    }

    /**
     * A plugged headset takes the call off the loudspeaker; unplugged, the call goes back to it.
     * The sticky state delivered on registering is not a change.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "state" extra is 1 when a headset is plugged; a missing extra counts as
            // unplugged.
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            // Worked example: plugged with the speaker button activated, or unplugged with it not
            // activated, calls switchAudioRoute once. The button then follows the returned code.
            if (!isInitialStickyBroadcast() && plugged == mVideoSpeakerArea.isActivated()) {
                mVideoSpeakerArea.setActivated(CallMgr.getInstance().switchAudioRoute() == 1);
            }
        }
    }
}

/*
 * Shows an incoming-call dialog over the lock screen for the CallInfo passed in the "call_info"
 * extra. onCreate starts a looping ringtone and a one-second timer that displays the elapsed time.
 * The call is ended automatically at 50 seconds if neither answer nor reject was tapped. When the
 * conference invitation arrives on the EventBus, the dialog text changes to show the creator.
 * Answering stores the conference id for ConfListActivity. onDestroy stops the ringtone and the
 * timer and gives back the audio focus taken while music was playing.
 */
package com.evlerex.zhzz.conference;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.conference.bean.ConfInviteParam;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;
import com.huawei.opensdk.callmgr.CallInfo;
import com.huawei.opensdk.callmgr.CallMgr;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IncomingCallActivity extends BaseActivity {

    private static String TAG = "IncomingCallActivity";

    private MediaPlayer mMediaPlayer;

    private Dialog mDialog;

    private CallInfo mCallInfo;

    private TextView mTvDialogContent;
    private ConfInviteParam mInviteParam;

    /**
     * Created by startTimer and cancelled by stopTimer, which stopAlarm calls; both are nulled so
     * the cancel runs only once.
     */
    private Timer mCallTimer = null;
    private TimerTask mTask = null;

    /**
     * Start of ringing in milliseconds; the timer task measures elapsed time against it.
     */
    private long ringStartTime = 0;

    private TextView mTimerText;

    private boolean mAnswered = false;

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags are set before super.onCreate, so the window wakes the screen and shows over
        // the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);

        mCallInfo = (CallInfo) getIntent().getSerializableExtra("call_info");
        // Without call info there is nothing to answer or reject, so the activity closes before it
        // registers on the EventBus or starts ringing.
        if (mCallInfo == null) {
            finish();
            return;
        }

        EventBusUtils.register(this);
        showIncomingDialog();

        sendMediaButton(this);
        startAlarm();
        startTimer();
    }

    @TargetApi(8)
    public boolean muteAudioFocus(Context context, boolean bMute) {
        if (context == null) {
            Log.d("ANDROID_LAB", "context is null.");
            return false;
        }

        boolean granted = false;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (bMute) {
            int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            int result = am.abandonAudioFocus(null);
            granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        Log.d(TAG, "pauseMusic bMute=" + bMute + " result=" + granted);
        return granted;
    }

    public void sendMediaButton(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        // Focus is only requested when music is playing, so the ringtone does not compete with it.
        if (audioManager.isMusicActive()) {
            boolean muteResult = muteAudioFocus(context, true);
            Log.i(TAG, "muteAudioFocus result: " + muteResult);
        }
    }


    private void showIncomingDialog() {
        mDialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_incoming_call, null);

        mTimerText = view.findViewById(R.id.tv_timer);

        mTvDialogContent = view.findViewById(R.id.tv_conference_name);
        // Starts with an empty creator name; updateDialog fills it in when the invitation event
        // arrives.
        mTvDialogContent.setText(getString(R.string.noti_invite_info, ""));

        view.findViewById(R.id.tv_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnswered = true;
                // Set to null when the invitation has not arrived yet.
                ConfListActivity.mConfId = mInviteParam != null ? mInviteParam.getConferenceId() : null;
                CallMgr.getInstance().answerCall(mCallInfo.getCallID(), mCallInfo.isVideoCall());
                stopAlarm();
                mDialog.dismiss();
                finish();
            }
        });
        view.findViewById(R.id.tv_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnswered = false;
                mDialog.dismiss();
                CallMgr.getInstance().endCall(mCallInfo.getCallID());
                finish();
            }
        });
        // Not cancelable, so the only ways out are answer, reject or the 50-second timeout.
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        mDialog.show();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        stopAlarm();
        // gives the focus taken in sendMediaButton back, so paused music resumes
        muteAudioFocus(this, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(EventMessage msg) {
        // Runs on the main thread (ThreadMode.MAIN), so updateDialog can change the TextView
        // directly.
        if (msg.getCode() == EventCode.EVENT_ESDK_CALL_COMING_INFO) {
            mInviteParam = (ConfInviteParam) msg.getData();
            updateDialog();
        }
    }

    private void updateDialog() {
        mTvDialogContent.setText(getString(R.string.noti_invite_info, mInviteParam.getCreateBy()));
    }

    private void startAlarm() {
        // MediaPlayer.create returns null on failure, so the bundled raw ringtone is the fallback
        // when there is no usable default ringtone. With none set, create would throw on the null
        // address, so it is not called.
        Uri ringtone = getSystemDefaultRingtoneUri();
        mMediaPlayer = ringtone == null ? null : MediaPlayer.create(this, ringtone);
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.accept));
        }
        if (mMediaPlayer == null) {
            return;
        }

        mMediaPlayer.setLooping(true);
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException | IOException e) {
            Log.e(TAG, "startAlarm failed: " + e);
        }
        mMediaPlayer.start();
    }

    private void stopAlarm() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        stopTimer();
    }

    private Uri getSystemDefaultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
    }

    private void stopTimer() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (mCallTimer != null) {
            mCallTimer.cancel();
            mCallTimer = null;
        }
    }


    private void startTimer() {
        ringStartTime = System.currentTimeMillis();
        // 防止在连续呼叫的时候造成定时器启动执行
        if (mCallTimer != null) {
            mCallTimer.cancel();
        }
        mCallTimer = new Timer();
        mTask = new TimerTask() {

            @Override
            public void run() {
                // Example: 65 300 ms gives totalSeconds 65, minute 1 and second 5, shown as
                // "01:05".
                long time = System.currentTimeMillis() - ringStartTime;
                int totalSeconds = (int) ((time) / 1000);
                int minute = totalSeconds / 60;
                int second = totalSeconds % 60;

                // second is the remainder within the minute, and ringing starts at 0, so this
                // first holds 50 seconds after startTimer. It ends the call and closes the screen.
                // onDestroy then cancels this timer.
                if (second >= 50) {
                    if (mCallInfo != null) {
                        CallMgr.getInstance().endCall(mCallInfo.getCallID());
                    }
                    finish();
                }

                StringBuilder stringBuilder = new StringBuilder();
                if (minute < 10) {
                    stringBuilder.append("0" + minute);
                } else {
                    stringBuilder.append(minute);
                }

                stringBuilder.append(":");

                if (second < 10) {
                    stringBuilder.append("0" + second);
                } else {
                    stringBuilder.append(second);
                }

                final String timer = stringBuilder.toString();

                // TimerTask runs on the Timer's background thread, so the label is updated through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTimerText != null) {
                            mTimerText.setText(timer);
                        }
                    }
                });
            }
        };
        // The first tick comes after 10 ms, then one every second at a fixed rate.
        mCallTimer.scheduleAtFixedRate(mTask, 10, 1000);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_incoming_call;
    }

}

/*
 * Drives the screen for one audio call. It shows the peer number and a seconds counter, and offers
 * mute, speaker and hang-up. onCreate reads the CallInfo, registers for the call-end local
 * broadcast and starts the timer. onDestroy undoes both. onReceive closes the screen when the
 * broadcast carries this call's id. The mute state is not kept here: it is read from and written
 * to the shared CallFunc, which resets it when a call ends.
 */
package com.evlerex.zhzz.conference;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.conference.callback.CallFunc;
import com.huawei.opensdk.callmgr.CallInfo;
import com.huawei.opensdk.callmgr.CallMgr;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcast;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcastReceiver;

import java.util.Locale;

/**
 * In-call screen of an audio call. It requires a CallInfo in "call_info" and closes when that call
 * ends.
 */
public class VoiceConferenceActivity extends BaseActivity implements LocBroadcastReceiver, View.OnClickListener {

    private static final String TAG = "VoiceConferenceActivity";

    /**
     * The same array is passed to register and to unregister, so they always cover the same
     * actions.
     */
    private String[] mActions = {
            "com.huawei.opensdk.call.end"
    };

    private CallInfo mCallInfo;
    private CallFunc mCallFunc;
    private CallMgr mCallMgr;

    private TextView mShowTimeView;
    private View mMuteArea;
    private View mSpeakerArea;

    /**
     * Seconds since this screen was created, not since the call connected.
     */
    private int mAutoTime = 0;
    private final Handler mHandler = new Handler();
    /**
     * Each run adds one second and schedules itself again one second later, so it ticks until
     * onDestroy clears the handler. Example: 3725 shows as 01:02:05 (3725/3600 = 1, 125/60 = 2,
     * 3725%60 = 5).
     */
    private final Runnable mTimeUpdate = new Runnable() {
        @Override
        public void run() {
            mAutoTime++;
            mShowTimeView.setText(String.format(Locale.US, "%02d:%02d:%02d",
                    mAutoTime / 3600, mAutoTime % 3600 / 60, mAutoTime % 60));
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the call screen can appear over the lock screen and the
        // display stays on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);

        mCallMgr = CallMgr.getInstance();
        mCallFunc = CallFunc.getInstance();

        Intent intent = getIntent();
        mCallInfo = (CallInfo) intent.getSerializableExtra("call_info");
        // Without call info the screen closes before registering the receiver or starting the
        // timer.
        if (mCallInfo == null) {
            Log.e(TAG, "No call info found.");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_peer_number)).setText(mCallInfo.getPeerNumber());

        LocBroadcast.getInstance().registerBroadcast(this, mActions);
        mHandler.postDelayed(mTimeUpdate, 1000);
    }

    @Override
    protected void initView() {
        mShowTimeView = findViewById(R.id.call_time);
        mMuteArea = findViewById(R.id.voice_mute_area);
        mMuteArea.setOnClickListener(this);
        mSpeakerArea = findViewById(R.id.voice_speaker_area);
        mSpeakerArea.setOnClickListener(this);
        findViewById(R.id.voice_hangup_area).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_conference;
    }

    @Override
    public void onBackPressed() {
        // Back ends the call rather than leaving it running behind another screen.
        hangUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending tick; otherwise mTimeUpdate would keep rescheduling itself after
        // the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        LocBroadcast.getInstance().unRegisterBroadcast(this, mActions);
    }

    @Override
    public void onReceive(String action, Object obj) {
        // Only the end of this screen's own call closes it.
        if ("com.huawei.opensdk.call.end".equals(action)
                && obj instanceof CallInfo && ((CallInfo) obj).getCallID() == mCallInfo.getCallID()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voice_speaker_area:
                // The speaker button is lit only when switchAudioRoute returns 1.
                mSpeakerArea.setActivated(mCallMgr.switchAudioRoute() == 1);
                break;
            case R.id.voice_mute_area:
                // The new state is the opposite of the one stored in CallFunc. The stored state
                // and the button change only when muteMic reports success, so they stay in step
                // with the SDK.
                boolean isMute = mCallFunc.isMuteStatus();
                if (mCallMgr.muteMic(mCallInfo.getCallID(), !isMute)) {
                    mCallFunc.setMuteStatus(!isMute);
                    mMuteArea.setActivated(!isMute);
                }
                break;
            case R.id.voice_hangup_area:
                hangUp();
                break;
        }
    }

    /**
     * The screen closes when the call-end broadcast arrives, or at once when the call is already
     * gone.
     */
    private void hangUp() {
        if (!mCallMgr.endCall(mCallInfo.getCallID())) {
            finish();
        }
    }
}

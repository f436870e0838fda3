// Stand-in for the Huawei eSDK CallMgr (SIP calls and conference joins): calls are kept in memory with no media; each change is announced on the main thread.
package com.huawei.opensdk.callmgr;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.opensdk.demoservice.MeetingMgr;
import com.huawei.opensdk.loginmgr.LoginMgr;
import com.huawei.opensdk.servicemgr.ServiceMgr;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import common.TupCallBackBaseNotify;

/**
 * A connected video call is a conference join and is announced through MeetingMgr; a connected
 * audio call, an incoming call, a call end and the local camera going on/off through the
 * registered ICallNotify. Calls need a logged-in account.
 */
public class CallMgr extends TupCallBackBaseNotify {
    private static final CallMgr INSTANCE = new CallMgr();
    /**
     * Audio routes returned by switchAudioRoute.
     */
    private static final int ROUTE_RECEIVER = 0;
    private static final int ROUTE_SPEAKER = 1;

    private ICallNotify mNotify;
    private final Map<Integer, CallInfo> mCalls = new HashMap<>();
    private final Set<Integer> mConnected = new HashSet<>();
    private int mLastCallId = 0;
    private int mAudioRoute = ROUTE_RECEIVER;

    public static CallMgr getInstance() {
        return INSTANCE;
    }

    public void regCallServiceNotification(ICallNotify notify) {
        mNotify = notify;
    }

    /**
     * Dials number (a conference access code when video); the call connects at once.
     *
     * @return the call id, 0 when nothing can be dialled
     */
    public synchronized int startCall(String number, boolean video) {
        if (TextUtils.isEmpty(number) || !LoginMgr.getInstance().isLogin()) {
            return 0;
        }
        CallInfo callInfo = newCall(number, video);
        connect(callInfo);
        return callInfo.getCallID();
    }

    /**
     * A call from the network (the conference server inviting this account) reaching the device.
     *
     * @return the call id, 0 while no account is logged in
     */
    public synchronized int incomingCall(String callerNumber, boolean video) {
        if (!LoginMgr.getInstance().isLogin()) {
            return 0;
        }
        CallInfo callInfo = newCall(callerNumber, video);
        announce(ICallNotify.CallEvent.CALL_COMING, callInfo);
        return callInfo.getCallID();
    }

    /**
     * Answers a ringing call, with video or audio only.
     */
    public synchronized boolean answerCall(int callId, boolean video) {
        CallInfo ringing = mCalls.get(callId);
        if (ringing == null || mConnected.contains(callId)) {
            return false;
        }
        CallInfo callInfo = new CallInfo(callId, ringing.getPeerNumber(), video);
        mCalls.put(callId, callInfo);
        connect(callInfo);
        return true;
    }

    /**
     * Hangs up or rejects a call; an unknown or already ended call is ignored.
     */
    public synchronized boolean endCall(int callId) {
        CallInfo callInfo = mCalls.remove(callId);
        mConnected.remove(callId);
        if (callInfo == null) {
            return false;
        }
        setMicrophoneMute(false);
        announce(ICallNotify.CallEvent.CALL_ENDED, callInfo);
        return true;
    }

    public synchronized boolean muteMic(int callId, boolean mute) {
        if (!mConnected.contains(callId)) {
            return false;
        }
        setMicrophoneMute(mute);
        return true;
    }

    /**
     * Toggles between the receiver and the loudspeaker.
     *
     * @return the new route, 1 = loudspeaker
     */
    public synchronized int switchAudioRoute() {
        setAudioRoute(mAudioRoute == ROUTE_SPEAKER ? ROUTE_RECEIVER : ROUTE_SPEAKER);
        return mAudioRoute;
    }

    /**
     * The stand-in has no cameras to switch between; the index (1 front, 0 back) is accepted for a
     * connected video call.
     */
    public synchronized boolean switchCamera(int callId, int cameraIndex) {
        CallInfo callInfo = mCalls.get(callId);
        return callInfo != null && callInfo.isVideoCall() && mConnected.contains(callId);
    }

    public synchronized boolean closeCamera(int callId) {
        return localView(callId, ICallNotify.CallEvent.DEL_LOCAL_VIEW);
    }

    public synchronized boolean openCamera(int callId) {
        return localView(callId, ICallNotify.CallEvent.ADD_LOCAL_VIEW);
    }

    private boolean localView(int callId, ICallNotify.CallEvent event) {
        if (!switchCamera(callId, 1)) {
            return false;
        }
        announce(event, mCalls.get(callId));
        return true;
    }

    private CallInfo newCall(String number, boolean video) {
        CallInfo callInfo = new CallInfo(++mLastCallId, number, video);
        mCalls.put(callInfo.getCallID(), callInfo);
        return callInfo;
    }

    private void connect(CallInfo callInfo) {
        mConnected.add(callInfo.getCallID());
        // every call starts on the receiver
        setAudioRoute(ROUTE_RECEIVER);
        if (callInfo.isVideoCall()) {
            MeetingMgr.getInstance().onConfCallConnected(callInfo);
        } else {
            announce(ICallNotify.CallEvent.CALL_CONNECTED, callInfo);
        }
    }

    private void setAudioRoute(int route) {
        mAudioRoute = route;
        AudioManager audioManager = audioManager();
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(route == ROUTE_SPEAKER);
        }
    }

    private void setMicrophoneMute(boolean mute) {
        AudioManager audioManager = audioManager();
        if (audioManager != null) {
            audioManager.setMicrophoneMute(mute);
        }
    }

    /**
     * Null until ServiceMgr.startService has run.
     */
    private AudioManager audioManager() {
        Context context = ServiceMgr.getServiceMgr().getContext();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void announce(final ICallNotify.CallEvent event, final CallInfo callInfo) {
        final ICallNotify notify = mNotify;
        if (notify == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notify.onCallEventNotify(event, callInfo);
            }
        });
    }
}

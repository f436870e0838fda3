package com.evlerex.tssdk;

import android.view.SurfaceView;

import com.lanvitia.airimos.IMOSPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 视频播放助手：在 SurfaceView 上通过 IMOSPlayer 播放视频平台的实时流，提供抓拍与录像。
 * initial must come before startPlay; after onDestroy the helper is initialised again for the next
 * stream.
 */
public class TSVideoHelper {

    private IMOSPlayer mPlayer;
    private String mPlaySession;
    private String mCameraCode;

    public void initial(SurfaceView surfaceView) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new IMOSPlayer(surfaceView);
    }

    /**
     * Plays the stream the platform opened for startLive; the callback may run on any thread.
     * Ignored once the helper is destroyed (a late startLive answer).
     *
     * @param streamToken token returned by the platform's startLive
     * @param cameraCode  camera of that stream
     */
    public void startPlay(String streamToken, String cameraCode, IMOSPlayer.IMOSPlayerCallback callback) {
        if (mPlayer == null) {
            return;
        }
        mPlaySession = streamToken;
        mCameraCode = cameraCode;
        mPlayer.startPlay(streamToken, cameraCode, callback);
    }

    public void stopPlay() {
        if (mPlayer != null) {
            mPlayer.stopPlay();
        }
        mPlaySession = null;
    }

    /**
     * @return the stream token being played, for the platform's stopLive
     */
    public String getPlaySession() {
        return mPlaySession;
    }

    /**
     * @return path of the snapshot, or null when nothing is playing
     */
    public String snatch(String path) {
        return mPlayer != null && mPlayer.snatch(path) ? path : null;
    }

    public boolean isRecording() {
        return mPlayer != null && mPlayer.isRecording();
    }

    /**
     * @param dir directory of the record file
     * @return path of the record file, or null when recording could not start
     */
    public String startRecord(String dir) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String path = new File(dir, mCameraCode + "_" + time + ".rec").getPath();
        return mPlayer != null && mPlayer.startRecord(path) ? path : null;
    }

    public void stopRecord() {
        if (mPlayer != null) {
            mPlayer.stopRecord();
        }
    }

    public void onPause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void onResume() {
        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    /**
     * Stops recording and playing and lets the player go.
     */
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlaySession = null;
    }
}

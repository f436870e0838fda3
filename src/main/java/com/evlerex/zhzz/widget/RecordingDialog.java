/*
 * Shows a dialog for recording one microphone clip, playing it back, and then keeping or
 * discarding it. initial must run first; it builds the views, hides the delete and confirm buttons
 * and sets the state to READY. The main button follows mState through RecordState: READY starts
 * recording, RECORDING stops it, RECORD_FINISH or STOP starts playback, and PLAYING stops it.
 * Confirm passes the file path to the registered RecordStateChangeListener and closes the dialog,
 * while delete removes the file and returns to READY. Each MediaRecorder and MediaPlayer is
 * created for one use and released and nulled when stopped.
 */
package com.evlerex.zhzz.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Toast;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.utils.StorageUtils;

import java.io.File;

public class RecordingDialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    private static final String TAG = RecordingDialog.class.getSimpleName();

    private FloatingActionButton mFabRecord;
    private FloatingActionButton mFabDelete;
    private FloatingActionButton mFabConfirm;
    private Chronometer mChronometerTime;

    private Dialog mDialog;
    /**
     * Kept for Toasts and string lookups after initial.
     */
    private Context mContext;
    private MediaRecorder mMediaRecorder = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Assigned only after the recorder has started, so a failed setup leaves the earlier value;
     * delete removes the file but keeps this reference.
     */
    private File mRecordFile;

    /**
     * Decides what the main button does; it changes in onClick, onRecord, onPlay and the player's
     * onPrepared callback.
     */
    private RecordState mState;
    private RecordStateChangeListener mListener;

    /**
     * Each callback runs only if a listener was set: onRecordStart after the recorder starts,
     * onRecordFinish with the absolute path on confirm, onRecordCancel when the dialog is
     * cancelled mid-recording, and onRecordFailed when recorder setup throws.
     */
    public interface RecordStateChangeListener {
        void onRecordStart();

        void onRecordFinish(String filepath);

        void onRecordCancel();

        void onRecordFailed(Exception e);
    }

    public void setStateChangeListener(
            RecordStateChangeListener listener) {
        this.mListener = listener;
    }

    public void initial(Context context) {
        mContext = context;
        mDialog = new Dialog(context);
        @SuppressLint("InflateParams") View layout = LayoutInflater.from(context).inflate(R.layout.dialog_recording, null);
        mChronometerTime = layout.findViewById(R.id.record_audio_chronometer_time);
        mFabRecord = layout.findViewById(R.id.fab_record);
        mFabRecord.setOnClickListener(this);

        mFabDelete = layout.findViewById(R.id.fab_delete);
        mFabDelete.setOnClickListener(this);
        mFabDelete.hide();

        mFabConfirm = layout.findViewById(R.id.fab_checked);
        mFabConfirm.setOnClickListener(this);
        mFabConfirm.hide();

        mDialog.setCancelable(true);
        mDialog.setContentView(layout);
        // The back key and close icon still cancel because the dialog stays cancelable, but a
        // stray touch outside cannot end a recording.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(this);
        layout.findViewById(R.id.iv_close).setOnClickListener(this);

        this.mState = RecordState.READY;
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_record:
                onMediaStart(mState);
                break;
            // After stopPlay the state stays PLAYING, so the onCancel triggered by cancel calls
            // stopPlay again, which does nothing because the player is already null.
            case R.id.fab_checked:
                if (mState == RecordState.PLAYING) {
                    stopPlay();
                    mChronometerTime.stop();
                }
                if (mListener != null) {
                    mListener.onRecordFinish(mRecordFile.getAbsolutePath());
                }
                mDialog.cancel();
                break;
            // Delete stops playback, removes the file, hides both side buttons and resets the icon
            // and chronometer; READY makes the next tap record a new file under a new name.
            case R.id.fab_delete:
                if (mState == RecordState.PLAYING) {
                    stopPlay();
                    mChronometerTime.stop();
                }

                if (mRecordFile != null) {
                    if (!mRecordFile.delete()) {
                        Log.e(TAG, "delete record file failed. ");
                    }
                }

                mFabConfirm.hide();
                mFabDelete.hide();
                Toast.makeText(mContext, mContext.getString(R.string.audio_record_delete), Toast.LENGTH_SHORT).show();
                mFabRecord.setImageResource(R.drawable.ic_mic_36dp);
                // Set without starting, so the chronometer shows zero until the next recording.
                mChronometerTime.setBase(SystemClock.elapsedRealtime());
                mState = RecordState.READY;
                break;
            case R.id.iv_close:
                mDialog.cancel();
                break;
        }
    }

    private void onMediaStart(RecordState state) {
        switch (state) {
            case READY:
                onRecord(true);
                break;
            case RECORDING:
                onRecord(false);
                break;
            case RECORD_FINISH:
            case STOP:
                onPlay(true);
                break;
            case PLAYING:
                onPlay(false);
                break;
        }
    }

    /**
     * The stop branch is reached from a tap and from the completion callback; STOP makes the next
     * tap replay from the start with a new player.
     */
    private void onPlay(boolean start) {
        if (start) {
            preparePlayer();
        } else {
            stopPlay();
            mState = RecordState.STOP;
            mChronometerTime.stop();
            mFabRecord.setImageResource(R.drawable.ic_play_36dp);
        }
    }

    /**
     * Starting hides delete and confirm so that an earlier take cannot be confirmed while a new
     * one is recording.
     */
    private void onRecord(boolean start) {
        if (start) {  //开始录制
            this.prepareRecord();
            this.mState = RecordState.RECORDING;
            mFabDelete.hide();
            mFabConfirm.hide();
            mFabRecord.setImageResource(R.drawable.ic_stop_36dp);
            mChronometerTime.setBase(SystemClock.elapsedRealtime());
            mChronometerTime.start();
        } else {  //停止录制
            this.stopRecord();
            this.mState = RecordState.RECORD_FINISH;
            mFabRecord.setImageResource(R.drawable.ic_play_36dp);
            mChronometerTime.stop();

            // The delete and confirm buttons appear half a second after recording stops; the
            // Handler posts to the thread that handled the click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFabDelete.show();
                    mFabConfirm.show();
                }
            }, 500);

            Toast.makeText(mContext, mContext.getString(R.string.audio_record_end), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The millisecond timestamp gives each take a distinct file name; the clip is mono AAC at
     * 44100 Hz and 192000 bit/s.
     */
    private void prepareRecord() {
        try {
            String fileName = "record_" + System.currentTimeMillis() + ".mp3";
            File audioFile = new File(StorageUtils.getAudioDir(), fileName);

            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(
                    MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setAudioChannels(1);
            mMediaRecorder.setAudioSamplingRate(44100);
            mMediaRecorder.setAudioEncodingBitRate(192000);
            mMediaRecorder.prepare();
            mMediaRecorder.start();

            // Reached only if prepare and start did not throw, so mRecordFile never names a file
            // from a failed setup.
            mRecordFile = audioFile;

            if (mListener != null) {
                mListener.onRecordStart();
            }
        } catch (Exception e) {
            Log.e(TAG, "prepareAudio failed: " + e);
            if (mListener != null) {
                mListener.onRecordFailed(e);
            }
            // On failure the listener hears onRecordFailed and the dialog is closed.
            mDialog.cancel();
        }
    }

    /**
     * The state becomes PLAYING only in onPrepared, so until preparation finishes it stays
     * RECORD_FINISH or STOP. If setDataSource throws, the error is only logged and the state is
     * unchanged.
     */
    private void preparePlayer() {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mRecordFile.getAbsolutePath());
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onPlay(false);
                }
            });
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                    mFabRecord.setImageResource(R.drawable.ic_stop_36dp);
                    mChronometerTime.setBase(SystemClock.elapsedRealtime());
                    mChronometerTime.start();
                    mState = RecordState.PLAYING;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "preparePlayer failed: " + e);
        }
    }

    /**
     * The state is left alone here; each caller sets it as needed.
     */
    private void stopPlay() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "stopPlay failed: " + e);
        }
    }

    private void stopRecord() {
        // MediaRecorder.stop throws if no valid audio was captured, for example on a very short
        // take. That is only logged, and the caller still moves the state on; the recorder is
        // released either way.
        try {
            mMediaRecorder.stop();
        } catch (Exception e) {
            Log.e(TAG, "stopRecord failed: " + e);
        } finally {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Stops the recorder and then removes the partly written file; it runs only when the dialog is
     * cancelled while recording.
     */
    private void cancelRecord() {
        stopRecord();
        if (mRecordFile != null) {
            if (!mRecordFile.delete()) {
                Log.e(TAG, "delete record file failed. ");
            }
        }
    }

    /**
     * RECORD_FINISH follows a recording and STOP follows playback; both make the main button start
     * playback.
     */
    private enum RecordState {
        READY,
        RECORDING,
        RECORD_FINISH,
        PLAYING,
        STOP,
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.e(TAG, "onCancel called.");

        // Only a recording in progress is discarded. A finished take that was neither confirmed
        // nor deleted stays on disk; its playback stops.
        if (mState == RecordState.PLAYING) {
            stopPlay();
        }
        // The cancel Toast and onRecordCancel are sent only here, so closing after a finished take
        // notifies no one.
        if (mState == RecordState.RECORDING) {
            cancelRecord();
            Toast.makeText(mContext, mContext.getString(R.string.audio_record_cancel), Toast.LENGTH_SHORT).show();

            if (mListener != null) {
                mListener.onRecordCancel();
            }
        }
    }
}

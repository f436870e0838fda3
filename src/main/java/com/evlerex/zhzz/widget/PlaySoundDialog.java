/*
 * Shows a dialog that plays one audio file, given by path, with a single play/stop button and a
 * chronometer showing elapsed time. initial must run before show, since it builds the dialog from
 * a layout and registers this object for button clicks and for cancellation. The button toggles on
 * mIsPlaying. Starting builds a new MediaPlayer, prepares it asynchronously, and only when it is
 * ready starts playback, switches to the stop icon and restarts the chronometer from zero.
 * Stopping by tap, by reaching the end of the file or by cancelling the dialog restores the play
 * icon, halts the chronometer and releases the player.
 */
package com.evlerex.zhzz.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;

import com.evlerex.zhzz.R;

public class PlaySoundDialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    private static final String TAG = PlaySoundDialog.class.getSimpleName();

    private FloatingActionButton mFabPlay;
    private Chronometer mChronometerTime;

    private Dialog mDialog;
    private MediaPlayer mMediaPlayer;
    private String mSoundFile;

    /**
     * Becomes true only once the player is prepared and started, not when prepare is called, and
     * stop clears it; it decides which way the play button toggles.
     */
    private boolean mIsPlaying = false;

    /**
     * Must run before show, because show does nothing while mDialog is still null; the layout is
     * inflated without a parent because setContentView attaches it.
     */
    public void initial(Context context, String soundFile) {
        mSoundFile = soundFile;
        mDialog = new Dialog(context);
        @SuppressLint("InflateParams") View layout = LayoutInflater.from(context).inflate(R.layout.dialog_play_sound, null);
        mChronometerTime = layout.findViewById(R.id.record_audio_chronometer_time);

        mFabPlay = layout.findViewById(R.id.fab_play);
        mFabPlay.setOnClickListener(this);

        mDialog.setCancelable(true);
        mDialog.setContentView(layout);
        mDialog.setOnCancelListener(this);
        layout.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_play:
                if (!mIsPlaying) {
                    onPlay(true);
                } else {
                    onPlay(false);
                }
                break;
            case R.id.iv_close:
                mDialog.cancel();
                break;
        }
    }

    /**
     * The stop branch resets the icon and chronometer before releasing the player; it is reached
     * from a tap, from the completion callback and from onCancel.
     */
    private void onPlay(boolean start) {
        if (start) {
            prepare();
        } else {
            mFabPlay.setImageResource(R.drawable.ic_play_36dp);
            mChronometerTime.stop();
            stop();
        }
    }

    /**
     * Each start builds a fresh MediaPlayer because stop released the previous one; prepareAsync
     * returns at once, so the UI changes only in onPrepared. If setDataSource throws, for example
     * for a missing file, the error is only logged and the button keeps its play icon.
     */
    private void prepare() {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mSoundFile);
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
                    mIsPlaying = true;
                    mFabPlay.setImageResource(R.drawable.ic_stop_36dp);
                    // Setting the base to the current elapsed time makes the chronometer count up
                    // from zero.
                    mChronometerTime.setBase(SystemClock.elapsedRealtime());
                    mChronometerTime.start();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Play sound failed: " + e);
        }
    }

    /**
     * The null check lets a stop run even when no player was ever prepared, and nulling after
     * release makes a repeated stop do nothing.
     */
    private void stop() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mIsPlaying = false;
        } catch (Exception e) {
            Log.e(TAG, "stop failed: " + e);
        }
    }

    /**
     * Runs for the back key, an outside touch and the close icon, because the dialog is
     * cancelable.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.e(TAG, "onCancel called.");

        if (mIsPlaying) {
            onPlay(false);
        }
    }
}

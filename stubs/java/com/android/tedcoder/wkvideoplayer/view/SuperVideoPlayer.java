// Stand-in for the SuperVideoPlayer view: plays a local or online video through VideoView (MediaPlayer) with a control bar.
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.android.tedcoder.wkvideoplayer.model.Video;
import com.android.tedcoder.wkvideoplayer.model.VideoUrl;

import java.util.ArrayList;

public class SuperVideoPlayer extends RelativeLayout {
    private static final int HIDE_DELAY_MS = 3000;
    private static final int PROGRESS_INTERVAL_MS = 500;

    private final VideoView mVideoView;
    private final MediaController mController;
    private VideoPlayCallbackImpl mCallback;
    private boolean mAutoHide = true;

    private final Runnable mHideController = new Runnable() {
        @Override
        public void run() {
            mController.setVisibility(GONE);
        }
    };

    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            mController.setProgress(mVideoView.getCurrentPosition(), mVideoView.getDuration());
            if (mVideoView.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(mVideoView, videoParams);

        mController = new MediaController(context);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mController, barParams);

        mController.setControlListener(new MediaController.ControlListener() {
            @Override
            public void onPlayTurn() {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                    post(mUpdateProgress);
                }
                mController.setPlaying(mVideoView.isPlaying());
                showController();
            }

            @Override
            public void onPageTurn() {
                if (mCallback != null) mCallback.onSwitchPageType();
            }

            @Override
            public void onSeek(int position) {
                mVideoView.seekTo(position);
                showController();
            }

            @Override
            public void onClose() {
                if (mCallback != null) mCallback.onCloseVideo();
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mController.setPlaying(true);
                post(mUpdateProgress);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mController.setPlaying(false);
                mController.setProgress(mVideoView.getDuration(), mVideoView.getDuration());
                if (mCallback != null) mCallback.onPlayFinish();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mController.setPlaying(false);
                if (mCallback != null) mCallback.onError(what);
                return true;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController.getVisibility() == VISIBLE && mAutoHide) {
                    mController.setVisibility(GONE);
                } else {
                    showController();
                }
            }
        });
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        mCallback = callback;
    }

    /** Plays format {@code urlIndex} of video {@code videoIndex}, from {@code seekTime} ms. */
    public void loadMultipleVideo(ArrayList<Video> videos, int videoIndex, int urlIndex, int seekTime) {
        VideoUrl url = videos.get(videoIndex).getVideoUrl().get(urlIndex);
        if (url.isOnlineVideo()) {
            mVideoView.setVideoURI(Uri.parse(url.getFormatUrl()));
        } else {
            mVideoView.setVideoPath(url.getFormatUrl());
        }
        if (seekTime > 0) {
            mVideoView.seekTo(seekTime);
        }
        mVideoView.start();
        showController();
    }

    public void close() {
        removeCallbacks(mUpdateProgress);
        removeCallbacks(mHideController);
        mVideoView.stopPlayback();
        mController.setPlaying(false);
    }

    public void setPageType(MediaController.PageType pageType) {
        mController.setPageType(pageType);
    }

    public void setAutoHideController(boolean autoHide) {
        mAutoHide = autoHide;
        showController();
    }

    private void showController() {
        mController.setVisibility(VISIBLE);
        removeCallbacks(mHideController);
        if (mAutoHide) {
            postDelayed(mHideController, HIDE_DELAY_MS);
        }
    }

    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();

        void onError(int error);
    }
}

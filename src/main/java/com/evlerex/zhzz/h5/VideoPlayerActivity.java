/*
 * Plays a single video passed in through intent extras, using a SuperVideoPlayer view that stays
 * hidden until playback starts. onCreate reads the URL, name and online flag. For online videos it
 * starts a background task that grabs a frame from the URL and shows it as the thumbnail, and the
 * user then presses play. Local videos start at once through a simulated click. onClick wraps the
 * URL in a one-entry video list and loads it. The player callback switches between portrait/SHRINK
 * and landscape/EXPAND, returns to portrait and finishes on close, and brings the play button back
 * on errors.
 */
package com.evlerex.zhzz.h5;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.tedcoder.wkvideoplayer.model.Video;
import com.android.tedcoder.wkvideoplayer.model.VideoUrl;
import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = VideoPlayerActivity.class.getSimpleName();
    /**
     * 视频的URL
     */
    public static final String EXTRA_VIDEO_URL = "extra_video_url";
    /**
     * 视频的名称
     */
    public static final String EXTRA_VIDEO_NAME = "video_video_name";
    /**
     * 判断是否为在线视频
     */
    public static final String EXTRA_IS_ONLINE_VIDEO = "extra_is_online";
    /**
     * 视频相关的信息
     */
    public static final String EXTRA_VIDEO_INFO = "video_info";

    /**
     * Views looked up in initView; onCreate, onClick and the player callback all dereference them,
     * so they must be assigned before any of those run.
     */
    private SuperVideoPlayer mSuperVideoPlayer;
    private ImageView mPlayBtnView, mVideoThumb;
    /**
     * Filled from the intent extras in onCreate and read again by onClick each time the player is
     * loaded; a missing URL or name extra leaves the field null.
     */
    private String mVideoUrl;
    private String mVideoName;
    private boolean mIsOnlineVideo;

    //监听全屏暂停开始等接口
    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
        @Override
        public void onCloseVideo() {
            // Stops playback and restores the pre-play views, then resets to portrait before
            // finish so the page type goes back to SHRINK together with the orientation.
            mSuperVideoPlayer.close();
            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);

            resetPageToPortrait();
            finish();
        }

        @Override
        //全屏,非全屏切换
        public void onSwitchPageType() {
            // Decides from the requested orientation, not the current configuration: a landscape
            // request flips to portrait with SHRINK, and any other value, including the
            // unspecified default, flips to landscape with EXPAND.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                //切换成竖屏
                VideoPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {
                //切换成横屏
                VideoPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }

        // Nothing is done when playback ends; the player stays visible and the play button stays
        // hidden.
        @Override
        public void onPlayFinish() {
        }

        @Override
        public void onError(int error) {
            // Returns to the pre-play state so the play button can be pressed again, and puts the
            // numeric error code into the long toast text.
            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);
            Toast.makeText(VideoPlayerActivity.this
                    , getString(R.string.play_online_video_err, String.valueOf(error))
                    , Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // Without extras there is no URL to play, so the activity finishes at once; the return
        // keeps the rest of onCreate from reading a null bundle.
        if (args == null) {
            Toast.makeText(this, getString(R.string.info_load_failed), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 提取视频相关信息
        mVideoUrl = args.getString(EXTRA_VIDEO_URL);
        mVideoName = args.getString(EXTRA_VIDEO_NAME);
        // getBoolean yields false when the extra is absent, so a missing flag is treated as a
        // local video and playback starts immediately.
        mIsOnlineVideo = args.getBoolean(EXTRA_IS_ONLINE_VIDEO);

        // Online videos only get a thumbnail here and wait for a tap; the frame is read off the
        // main thread because MediaMetadataRetriever may have to fetch data over the network.
        if (mIsOnlineVideo) {
            //根据URL获取其视频图片，并将其设置到ImageView中（缺省在线视频显示的参考图片）。
            new RetrieveThumbTask(this).execute(mVideoUrl);
        } else {
            // performClick runs onClick directly, so a local video starts playing without any user
            // tap.
            mPlayBtnView.performClick();
        }
    }

    @Override
    protected void initView() {
        mSuperVideoPlayer = findViewById(R.id.video_player_item_1);
        mPlayBtnView = findViewById(R.id.play_btn);  //开始播放按钮
        mPlayBtnView.setOnClickListener(this);
        mVideoThumb = findViewById(R.id.iv_video_thumb);
        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);
    }

    @Override
    //开始播放
    public void onClick(View v) {
        mPlayBtnView.setVisibility(View.GONE);
        mSuperVideoPlayer.setVisibility(View.VISIBLE);
        mSuperVideoPlayer.setAutoHideController(false);

        // Each click builds fresh Video and VideoUrl objects, so pressing play again after an
        // error reloads the same single video from scratch.
        Video video = new Video();
        VideoUrl videoUrl = new VideoUrl();
        // The format name is only a label for the one entry; the same URL is used whatever the
        // real resolution is.
        videoUrl.setFormatName("720P");
        videoUrl.setFormatUrl(mVideoUrl);
        videoUrl.setIsOnlineVideo(mIsOnlineVideo);
        ArrayList<VideoUrl> urlList = new ArrayList<>();
        urlList.add(videoUrl);

        video.setVideoName(mVideoName);
        video.setVideoUrl(urlList);

        ArrayList<Video> videoList = new ArrayList<>();
        videoList.add(video);
        mSuperVideoPlayer.loadMultipleVideo(videoList, 0, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "VideoPlayerActivity onDestroy.");

    }

    /**
     * 恢复为竖屏状态
     */
    private void resetPageToPortrait() {
        // Acts only when landscape was requested, so calling it while already in portrait leaves
        // the orientation and page type unchanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            VideoPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        float vWidth, vHeight;
        // In both landscape and portrait the player is sized to the full screen width and height
        // in pixels. Any other orientation value leaves the layout params untouched. The float
        // sizes are truncated to int when stored.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getDecorView().invalidate();
            vWidth = DensityUtil.getWidthInPx(this);
            vHeight = DensityUtil.getHeightInPx(this);
            mSuperVideoPlayer.getLayoutParams().height = (int) vHeight;
            mSuperVideoPlayer.getLayoutParams().width = (int) vWidth;
        } else {
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                vWidth = DensityUtil.getWidthInPx(this);
                vHeight = DensityUtil.getHeightInPx(this);
                mSuperVideoPlayer.getLayoutParams().height = (int) vHeight;
                mSuperVideoPlayer.getLayoutParams().width = (int) vWidth;
            }
        }
    }

    /**
     * AsyncTask to transfer video frame into thumbnail.
     */
    private static class RetrieveThumbTask extends AsyncTask<String, String, Bitmap> {
        /**
         * The task class is static and holds the activity only weakly, so a slow frame fetch does
         * not keep a finished activity alive; onPostExecute must check for null.
         */
        private WeakReference<VideoPlayerActivity> mActivity;

        RetrieveThumbTask(VideoPlayerActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first argument is read; the single execute call passes exactly one URL.
            String videoUrl = urls[0];

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {

                // 设置数据源
                retriever.setDataSource(videoUrl, new HashMap<String, String>());

                // 获取某个时间处的帧作为内容缩略图
                return retriever.getFrameAtTime();

            } catch (Exception ex) {
                // Any exception from setting the source or extracting the frame is logged and
                // turns into the null result returned below.
                Log.e(TAG, "RetrieveThumb failed: " + ex);
            } finally {
                // release runs on both the success and failure paths; its IOException is swallowed
                // because the result, a bitmap or null, is already decided.
                try { retriever.release(); } catch (java.io.IOException ignored) { }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread. If the activity has been collected, or no frame was found,
            // the thumbnail ImageView is left unchanged and only a log line is written.
            VideoPlayerActivity activity = mActivity.get();
            if (activity != null) {
                if (bitmap != null) {
                    activity.mVideoThumb.setImageBitmap(bitmap);
                } else {
                    Log.e(TAG, "Retrieve bitmap is null.");
                }
            } else {
                Log.e(TAG, "VideoPlayerActivity is destroyed.");
            }
        }
    }
}

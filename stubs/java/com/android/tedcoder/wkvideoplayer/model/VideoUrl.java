// Stand-in for the SuperVideoPlayer VideoUrl model: one format of a video, a local path or an online URL.
package com.android.tedcoder.wkvideoplayer.model;

public class VideoUrl {
    private String mFormatName;
    private String mFormatUrl;
    private boolean mIsOnlineVideo;

    public void setFormatName(String formatName) {
        mFormatName = formatName;
    }

    public String getFormatUrl() {
        return mFormatUrl;
    }

    public void setFormatUrl(String formatUrl) {
        mFormatUrl = formatUrl;
    }

    public boolean isOnlineVideo() {
        return mIsOnlineVideo;
    }

    public void setIsOnlineVideo(boolean isOnlineVideo) {
        mIsOnlineVideo = isOnlineVideo;
    }
}

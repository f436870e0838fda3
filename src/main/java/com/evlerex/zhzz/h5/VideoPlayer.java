/*
 * Helpers that start VideoPlayerActivity from any Context. Both put the same three extras in a
 * Bundle: the path or URL under extra_video_url, the name under video_video_name, and
 * extra_is_online, which is false in openLocalVideo and true in openOnlineVideo; that flag is
 * their only difference.
 */
package com.evlerex.zhzz.h5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class VideoPlayer {

    public static void openLocalVideo(Context context, String url, String videoName) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_online", false);
        bundle.putString("extra_video_url", url);
        bundle.putString("video_video_name", videoName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openOnlineVideo(Context context, String url, String videoName) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_online", true);
        bundle.putString("extra_video_url", url);
        bundle.putString("video_video_name", videoName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}

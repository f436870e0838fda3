// Stand-in for the Huawei eSDK VideoMgr (video windows of a call): hands out plain SurfaceViews, no video is rendered.
package com.huawei.opensdk.callmgr;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;

import com.huawei.opensdk.servicemgr.ServiceMgr;

/**
 * The same three views are handed out for every call, so a screen moves them into its own
 * containers. They are null until ServiceMgr.startService has run.
 */
public class VideoMgr {
    private static final VideoMgr INSTANCE = new VideoMgr();

    private SurfaceView mRemoteView;
    private SurfaceView mLocalView;
    private SurfaceView mLocalHideView;

    public static VideoMgr getInstance() {
        return INSTANCE;
    }

    public synchronized SurfaceView getRemoteVideoView() {
        if (mRemoteView == null) {
            mRemoteView = createView(Color.DKGRAY, false);
        }
        return mRemoteView;
    }

    public synchronized SurfaceView getLocalVideoView() {
        if (mLocalView == null) {
            mLocalView = createView(Color.GRAY, true);
        }
        return mLocalView;
    }

    public synchronized SurfaceView getLocalHideView() {
        if (mLocalHideView == null) {
            mLocalHideView = createView(Color.TRANSPARENT, false);
        }
        return mLocalHideView;
    }

    /**
     * Without a camera there is no picture to turn with the device.
     */
    public void setAutoRotation(Object owner, boolean enable, int orientation) {
    }

    private SurfaceView createView(int color, boolean onTop) {
        Context context = ServiceMgr.getServiceMgr().getContext();
        if (context == null) {
            return null;
        }
        SurfaceView view = new SurfaceView(context);
        view.setZOrderMediaOverlay(onTop);
        // no frames arrive: the placeholder colour shows where the video would be
        view.setBackgroundColor(color);
        return view;
    }
}

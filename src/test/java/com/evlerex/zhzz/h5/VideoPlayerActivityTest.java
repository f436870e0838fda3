/*
 * Uploads a short clip to the stub backend through CHDZService, builds its download URL and asks
 * an H5Activity page to play it with the playVideo bridge call. In the dialog that call opens, the
 * play button starts VideoPlayerActivity on the online URL. The download button saves the file
 * into the download directory, after which the play button is hidden and a second tap on download
 * plays the saved file. The plays helper checks the player screen for both paths. A second test
 * only builds the player library's DownloadUtil and releases it.
 */
package com.evlerex.zhzz.h5;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.android.tedcoder.wkvideoplayer.util.DownloadUtil;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.dd.CircularProgressButton;
import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.FileInfo;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import stubs.backend.BackendServer;

import static com.evlerex.zhzz.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A page's video plays in VideoPlayerActivity, online or from the file the download dialog saved. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /** Taps play on the player screen the app opened and checks that its video view plays the url. */
    private static void plays(String url) throws Exception {
        // The player screen is built from the intent the dialog started, so it sees exactly the
        // URL or path the dialog passed.
        Intent intent = TestSupport.nextStartedActivity(VideoPlayerActivity.class);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        player.findViewById(R.id.play_btn).performClick();
        SuperVideoPlayer view = player.findViewById(R.id.video_player_item_1);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The SuperVideoPlayer's first child is cast to VideoView; Robolectric's shadow records
        // the URI it was given and START once playback began.
        ShadowVideoView video = shadowOf((VideoView) view.getChildAt(0));
        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void playsTheOnlineAndTheDownloadedVideo() throws Exception {
        BackendServer server = TestSupport.startBackend();
        ActivityController<H5Activity> page = null;
        try {
            TestSupport.grantAllPermissions();
            String token = TestSupport.login("grid03", "123456").getAccess_token();
            // The upload directory path is joined to "clip.mp4" with no separator added, so the
            // file lands inside that directory only if the returned path ends with one.
            File clip = Bridge.write(new File(StorageUtils.getUploadDir(true) + "clip.mp4"), "video frames");
            // A one-element array lets the callback store the id, since the anonymous class can
            // only capture effectively final locals. onError stores a "failed" message, so the
            // wait below ends on either outcome.
            String[] id = new String[1];
            CHDZService.getInstance().uploadFile(token, "video/mp4", clip.getPath(), new CHDZService.onUploadCallback() {
                public void onSuccess(FileInfo info) {
                    id[0] = info.getId();
                }

                public void onError(Throwable e) {
                    id[0] = "failed " + e;
                }
            });
            // Blocks the test until either callback has filled id[0].
            TestSupport.waitUntil(() -> id[0] != null);
            String url = "http://127.0.0.1:" + server.getPort() + "/fileserver/files/" + id[0] + "/download?access_token=" + token;
            page = Robolectric.buildActivity(H5Activity.class, new Intent(app(), H5Activity.class)).setup();
            Bridge.call(page.get().findViewById(R.id.bridge_web_view), "playVideo",
                    "{\"params\":{\"videoUrl\":\"" + url + "\",\"fileName\":\"clip.mp4\"}}");
            // The newest dialog is the one the playVideo call opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.btn_play).performClick();
            plays(url);

            CircularProgressButton download = dialog.findViewById(R.id.btn_download);
            download.performClick();
            // Progress reaching 100 marks the finished download.
            TestSupport.waitUntil(() -> download.getProgress() == 100);
            File saved = new File(StorageUtils.getAbsoluteDownloadDir(), "clip.mp4");
            // Equal length shows the whole clip was saved under the fileName the page passed.
            assertEquals(clip.length(), saved.length());
            assertEquals(View.GONE, dialog.findViewById(R.id.btn_play).getVisibility());
            // Once the file is saved, the download button plays it, and the player gets the local
            // path instead of the URL.
            download.performClick();
            plays(saved.getPath());
        } finally {
            // page stays null if anything before its creation failed.
            if (page != null) {
                page.pause().stop().destroy();
            }
            server.stop();
            Globals.setAccessToken(null);
        }
    }

    /** The player library's download helper is released before any download started. */
    @Test
    public void downloadUtilReleasesWithoutADownload() {
        // Passes as long as onDestroy does not throw when no download was ever started.
        new DownloadUtil(app()).onDestroy();
    }
}

/*
 * Drives the about screen against a backend stub that offers a newer build. The first test clicks
 * the update row and confirms the upgrade dialog, which makes the screen enqueue a DownloadManager
 * request. The test then does the download manager's part itself: it fetches the enqueued URL into
 * the local file, marks the request successful and broadcasts completion, after which the screen
 * must start an install intent through its file provider. The second test raises the installed
 * version code to the server's and expects a no-update toast and no dialog.
 */
package com.evlerex.zhzz.setting;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.utils.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen: version, update check against the server's app info, download, install. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    private BackendServer server;
    private ActivityController<AboutUsActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend(); // app APP_ZGWG: versionCode 20, "2.0.0", file file-apk-20
        TestSupport.login("grid01", "123456");
        controller = Robolectric.buildActivity(AboutUsActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Globals.setAccessToken(null);
        server.stop();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        AboutUsActivity about = controller.get();
        // The installed version name, here 1.0, is formatted into the about_us_version string.
        assertEquals(about.getString(R.string.about_us_version, "1.0"),
                ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
        about.findViewById(R.id.fl_app_update).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("2.0.0", ((TextView) upgrade.findViewById(R.id.tv_version)).getText().toString());
        upgrade.findViewById(R.id.tv_update).performClick();
        assertEquals(about.getString(R.string.download_background), TestSupport.latestToast());

        // The system's DownloadManager: fetch the enqueued URL, store it, announce completion.
        DownloadManager dm = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor enqueued = dm.query(new DownloadManager.Query());
        assertTrue(enqueued.moveToFirst());
        long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        String url = enqueued.getString(enqueued.getColumnIndex(DownloadManager.COLUMN_URI));
        // The local URI chosen by the screen is turned into a file path; the copy below writes the
        // APK there.
        File apk = new File(Uri.parse(enqueued.getString(enqueued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
        // The download URL must name the server's APK file and carry the access token as a query
        // parameter.
        assertTrue(url, url.contains("/fileserver/files/file-apk-20/download?access_token="));
        try (InputStream in = new URL(url).openStream()) {
            // Files.copy fails if the target already exists, so the screen's chosen path must not
            // exist yet.
            Files.copy(in, apk.toPath());
        }
        // Marking the shadow request successful lets the screen, when it queries this id after the
        // broadcast, find a finished download.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        about.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        // The condition holds at once; the call is made only for what waitUntil does before
        // returning, ahead of reading the started activity.
        TestSupport.waitUntil(() -> true);
        Intent install = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through the app's FileProvider authority, not as a plain file URI.
        assertEquals(about.getString(R.string.config_file_provider), install.getData().getAuthority());
        // The file name comes from the server's version code: 20 gives "/download/20.apk".
        assertTrue(install.getData().getPath().endsWith("/download/20.apk"));
    }

    @Test
    public void sameVersionIsReportedAsLatest() throws Exception {
        // Setting the installed version code to the server's 20 makes the check find nothing
        // newer.
        shadowOf(TestSupport.app().getPackageManager())
                .getInternalMutablePackageInfo(TestSupport.app().getPackageName()).versionCode = 20;
        controller.get().findViewById(R.id.fl_app_update).performClick();
        TestSupport.waitUntil(() -> controller.get().getString(R.string.about_us_no_need_update)
                .equals(TestSupport.latestToast()));
        // No upgrade dialog may have been shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}

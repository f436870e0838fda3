/*
 * Drives MainActivity, opened through MainScreen, for grid01 and leader. It checks tab taps and
 * the title, pager and subtitle they change. It checks the report tab, which opens an H5 page
 * instead of switching, and back, which moves the task to the background. The update test plays
 * the system download manager's part by hand. It finds the queued request, fetches the URL itself
 * into the requested destination, marks the request successful and sends the completion broadcast,
 * then expects an install intent.
 */
package com.evlerex.zhzz.main;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.main.fragment.NewAppServiceFragment;
import com.evlerex.zhzz.main.fragment.TaskListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static com.evlerex.zhzz.TestSupport.waitUntil;
import static com.evlerex.zhzz.main.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen by role, its tabs, the report tab, the upgrade, back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        close();
    }

    @Test
    public void gridTabsSwitchPagesAndReportTabKeepsThePage() throws Exception {
        MainActivity main = open("grid01");
        TextView title = main.findViewById(R.id.tv_title_text);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // grid01 opens on tab 0, the task list.
        assertEquals(main.getString(R.string.nav_task_list), title.getText().toString());
        assertTrue(page(main, 0) instanceof TaskListFragment);

        tap(main, 3);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(main.getString(R.string.nav_app_service), title.getText().toString());
        assertTrue(page(main, 3) instanceof NewAppServiceFragment);

        // Tab 2 is the report tab: it starts an H5 page and leaves the pager and title at the tab
        // tapped before.
        tap(main, 2);
        h5(H5Urls.EMERGENCY_REPORT, main.getString(R.string.nav_emergency_event_report));
        assertEquals(3, pager.getCurrentItem());
        assertEquals(main.getString(R.string.nav_app_service), title.getText().toString());

        // Back keeps the main screen alive and only sends the task to the background.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void newerVersionOnServerIsDownloadedAndInstalled() throws Exception {
        MainActivity main = open("grid01");
        // The update dialog appears some time after the screen opens, so the test waits for it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2.0.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        dialog.findViewById(R.id.tv_update).performClick();
        assertEquals(main.getString(R.string.download_background), TestSupport.latestToast());

        // The system's download manager fetches the file the app asked for and reports it done.
        DownloadManager manager = main.getSystemService(DownloadManager.class);
        // The first row of the download query is taken as the app's download.
        long id;
        try (Cursor c = manager.query(new DownloadManager.Query())) {
            assertTrue(c.moveToFirst());
            id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        // Points at apk file 20 on the stub file server, which is why the install intent below
        // must name 20.apk.
        assertTrue(request.getUri().getPath().endsWith("fileserver/files/file-apk-20/download"));
        // The request URI reaches the running backend, so the test downloads the file for real to
        // the path the app chose.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, new File(request.getDestination().getPath()).toPath());
        }
        // Set before the broadcast, so a status lookup made on completion finds the download
        // successful.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        // A one-slot array lets the lambda hand back the intent it found.
        Intent[] install = new Intent[1];
        // getNextStartedActivity consumes the entry, so the intent is captured on the same poll
        // that sees it.
        waitUntil(() -> (install[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().getPath().endsWith("/20.apk"));
    }

    @Test
    public void leaderSubtitleBelongsToTheAreaPageTabAlone() throws Exception {
        MainActivity main = open("leader");
        TextView subtitle = main.findViewById(R.id.tv_sub_title);
        // leader opens on the area info page, the one whose title bar shows the subtitle.
        assertEquals(main.getString(R.string.nav_area_info), text(main.findViewById(R.id.title_bar), R.id.tv_title_text));
        assertEquals(View.VISIBLE, subtitle.getVisibility());

        tap(main, 1);
        assertEquals(View.GONE, subtitle.getVisibility());
        tap(main, 0);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
    }
}

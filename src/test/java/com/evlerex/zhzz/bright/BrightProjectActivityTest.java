/*
 * Drives BrightProjectActivity end to end against a local backend server and a local video
 * platform server. openFromServices starts both, logs in, points the server config at the video
 * port and opens the activity by tapping the first recent-use tile of NewAppServiceFragment. The
 * first test picks a camera through ShinyProjectActivity, handing activity results over by hand
 * with receiveResult. It then checks playback, the snapshot and recording files, the alarm push
 * and the full-screen orientation flow. The second test checks that pushing an alarm with no
 * camera chosen only shows a toast, and tearDown clears the static Globals state and stops both
 * servers.
 */
package com.evlerex.zhzz.bright;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.bright.view.BrightProjectActivity;
import com.evlerex.zhzz.main.fragment.NewAppServiceFragment;
import com.evlerex.zhzz.shiny.ShinyProjectActivity;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.StorageUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.backend.BackendServer;
import stubs.video.VideoPlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Service 601 opens BrightProjectActivity; a camera picked from the server's list plays and is worked. */
@RunWith(RobolectricTestRunner.class)
public class BrightProjectActivityTest {
    /**
     * Started in openFromServices; tearDown checks for null because a test can fail before it is
     * started.
     */
    private BackendServer backend;
    private VideoPlatformServer video;

    @After
    public void tearDown() {
        // Globals is static and outlives the test, so the config and token set during login are
        // cleared here, or the next test in the same JVM could see them.
        Globals.setServerConfig(null);
        Globals.setAccessToken(null);
        if (backend != null) backend.stop();
        if (video != null) video.stop();
    }

    /**
     * The order matters: the backend must run before login, login before the fragment loads its
     * tiles, and useVideoPlatform before the activity is set up, since waiting for one video
     * session shows the activity connected while opening.
     */
    private ActivityController<BrightProjectActivity> openFromServices() throws Exception {
        backend = TestSupport.startBackend();
        video = VideoPlatformServer.start(0);
        TestSupport.login("grid01", "123456");
        TestSupport.useVideoPlatform(video.getPort());
        // A bare FragmentActivity hosts the services fragment, so the tile list is exercised
        // without MainActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewAppServiceFragment()).commitNow();
        RecyclerView recent = host.findViewById(R.id.rv_recent_use);
        // The tiles come from the backend asynchronously, so the list has no children until that
        // answer has been handled on the main looper.
        TestSupport.waitUntil(() -> recent.getChildCount() > 0);
        recent.getChildAt(0).findViewById(R.id.tv_app_icon).performClick(); // 601
        // The activity is built from the intent the tile started, so it gets the same extras the
        // fragment put in.
        ActivityController<BrightProjectActivity> controller = Robolectric.buildActivity(BrightProjectActivity.class,
                TestSupport.nextStartedActivity(BrightProjectActivity.class)).setup();
        TestSupport.waitUntil(() -> video.getSessionCount() == 1);
        return controller;
    }

    @Test
    public void picksACameraAndWorksTheVideo() throws Exception {
        ActivityController<BrightProjectActivity> controller = openFromServices();
        BrightProjectActivity bright = controller.get();

        // camera list of a city: two pages, the second loaded when the list is scrolled to its end
        bright.findViewById(R.id.tv_nav_video_source).performClick();
        // The nav button starts the camera picker; openNext builds it from that started intent.
        ShinyProjectActivity picker = TestSupport.openNext(ShinyProjectActivity.class);
        picker.findViewById(R.id.tv_choose).performClick();
        // tv_choose starts an address screen for a result; instead of opening it, the test answers
        // its request with RESULT_OK, a city name and an address code.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_address_name", "自贡市").putExtra("extra_address_code", "510300000000"));
        picker.findViewById(R.id.tv_search).performClick();
        RecyclerView list = picker.findViewById(R.id.rv_camera_list);
        // The first page fills 11 adapter items, and scrolling to the last one loads the next
        // page. Afterwards position 13 is the no-more footer, so the list then holds at least 14
        // items.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        TestSupport.waitUntil(() -> list.getAdapter().getItemViewType(13) == R.layout.list_item_no_more);
        // getChildAt only returns rows that are laid out, so the list is scrolled back and the
        // test waits until the first row is attached.
        list.scrollToPosition(0);
        TestSupport.waitUntil(() -> list.getChildCount() > 0);
        // Watching a camera sets the picker's result; the test passes its code and intent on to
        // the request that BrightProjectActivity made.
        list.getChildAt(0).findViewById(R.id.tv_watch_video).performClick();
        shadowOf(bright).receiveResult(shadowOf(bright).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        View buffering = bright.findViewById(R.id.ll_buffering_layout);
        // Playback counts as started only when the buffering view is gone and the video server has
        // an open stream, whose value is the device code checked below.
        TestSupport.waitUntil(() -> buffering.getVisibility() == View.GONE && !video.getOpenStreams().isEmpty());
        assertEquals("CAM-0001", video.getOpenStreams().values().iterator().next());
        assertEquals("自贡市东门广场", ((TextView) bright.findViewById(R.id.tv_device_address)).getText().toString());

        // The snapshot and the one start/stop recording below are each expected to leave one file
        // in this folder, which gives the count of two.
        File dir = new File(StorageUtils.createRecordFile());
        bright.findViewById(R.id.tv_video_snatch).performClick();
        TextView record = bright.findViewById(R.id.tv_video_record);
        record.performClick();
        // The record label toggles between the stop-record text while recording and the record
        // text when stopped.
        assertEquals(bright.getString(R.string.shiny_video_stop_record), record.getText().toString());
        record.performClick();
        assertEquals(bright.getString(R.string.shiny_video_record), record.getText().toString());
        assertEquals(2, dir.listFiles().length);

        bright.findViewById(R.id.tv_push_alarm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // The success toast shows only after the backend answered, and the backend keeps the
        // posted alarm, so the first stored alarm is read.
        TestSupport.waitUntil(() -> "告警推送成功".equals(TestSupport.latestToast()));
        JsonObject alarm = backend.getAlarms().get(0);
        assertEquals("CAM-0001 火情烟雾 自贡市东门广场", alarm.get("deviceCode").getAsString() + " "
                + alarm.get("eventName").getAsString() + " " + alarm.get("address").getAsString());

        // full screen: the landscape layout holds the video; back returns to portrait, back again closes
        bright.findViewById(R.id.iv_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, bright.getRequestedOrientation());
        // Requesting landscape does not change Robolectric's configuration, so the test switches
        // the qualifiers and calls configurationChange itself to load the landscape layout.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertNotNull(bright.findViewById(R.id.ll_land_root));
        // In landscape, back only requests portrait again and does not finish.
        bright.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, bright.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertNotNull(bright.findViewById(R.id.fl_monitor_layout));
        // The second back finishes the screen, which must end the video session and close every
        // stream.
        bright.onBackPressed();
        TestSupport.waitUntil(bright::isFinishing);
        assertEquals(0, video.getSessionCount());
        assertTrue(video.getOpenStreams().isEmpty());
    }

    @Test
    public void pushAlarmWithoutACameraOnlyTells() throws Exception {
        // Opened without picking a camera, so the activity has no camera information.
        BrightProjectActivity bright = openFromServices().get();
        bright.findViewById(R.id.tv_push_alarm).performClick();
        assertEquals(bright.getString(R.string.shiny_no_camera_info), TestSupport.latestToast());
        // No alarm dialog was shown and nothing was posted to the backend.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(backend.getAlarms().isEmpty());
    }
}

/*
 * Tests ConfListActivity through ConfSession, which builds a full logged-in app session for each
 * test and closes it in tearDown. Four paths are covered. A conference is joined by tapping a row
 * after opening the list from the services tab, or straight from a pushed invitation extra.
 * Pull-to-refresh picks up a conference created in the meantime, and a conference with an empty
 * access code is not dialled. Joining is checked through the ConferenceActivity intent: its
 * conf_id extra and the CallInfo peer number, which carries the conference's access code.
 */
package com.evlerex.zhzz.conference;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.conference.bean.ConfInviteParam;
import com.evlerex.zhzz.main.fragment.NewAppServiceFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.opensdk.callmgr.CallInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.evlerex.zhzz.TestSupport.app;
import static com.evlerex.zhzz.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The conference list and joining a conference. */
@RunWith(RobolectricTestRunner.class)
public class ConfListActivityTest {
    /**
     * Null if the test failed before the session was built, hence the check in tearDown.
     */
    private ConfSession session;

    @After
    public void tearDown() {
        if (session != null) {
            session.close();
        }
    }

    @Test
    public void tileListsConferencesAndRowJoinsTheConference() throws Exception {
        session = new ConfSession("leader", null);
        // The host is only created, and the fragment is committed before start and resume, so its
        // views exist when the host becomes visible.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity tab = host.get();
        tab.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, NewAppServiceFragment.newInstance(3)).commitNow();
        host.start().resume().visible();
        // The tile is found by its shown label; click climbs from the TextView to the nearest view
        // with a click listener.
        ConfSession.click(tab.findViewById(R.id.rv_section), app().getString(R.string.seq_video_conference));

        ConfListActivity list = session.open(ConfListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_conf_list);
        // With the seeded data the leader account sees one conference, while grid01 sees two in
        // the later test.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        // The sub-title is shown for the leader account, whereas for grid01 it is GONE.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_sub_title).getVisibility());
        ConfSession.click(rows, "王建国的会议");

        Intent conference = TestSupport.nextStartedActivity(ConferenceActivity.class);
        assertEquals("C0001", conference.getStringExtra("conf_id"));
        // call_info travels as a Serializable; its peer number equals the conference's access
        // code, here 100001, and it is a video call.
        CallInfo call = (CallInfo) conference.getSerializableExtra("call_info");
        assertEquals("100001", call.getPeerNumber());
        assertTrue(call.isVideoCall());
    }

    @Test
    public void pushedInvitationJoinsTheConference() throws Exception {
        session = new ConfSession("grid01", null);
        ConfInviteParam invite = new Gson().fromJson("{\"conferenceId\":\"C0002\",\"accessCode\":\"100002\"}",
                ConfInviteParam.class);
        // The invitation is put on the intent as the pushed extra, so the activity dials on
        // creation without any row being tapped.
        session.build(ConfListActivity.class, new Intent(app(), ConfListActivity.class)
                .putExtra(ConfListActivity.EXTRA_PUSHED_DATA, invite));

        Intent conference = TestSupport.nextStartedActivity(ConferenceActivity.class);
        assertEquals("C0002", conference.getStringExtra("conf_id"));
        assertEquals("100002", ((CallInfo) conference.getSerializableExtra("call_info")).getPeerNumber());
    }

    @Test
    public void pullToRefreshShowsNewConferencesAndOnlyLeaderMayCreate() throws Exception {
        session = new ConfSession("grid01", null);
        ConfListActivity list = session.build(ConfListActivity.class, null);
        RecyclerView rows = list.findViewById(R.id.rv_conf_list);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, list.findViewById(R.id.tv_sub_title).getVisibility());

        ConfSession.createAsLeader("[{\"memberId\":\"u1003\",\"name\":\"张伟\"}]");
        // The conference created by the leader does not show until the list is refreshed, so the
        // count stays 2.
        assertEquals(2, rows.getAdapter().getItemCount());

        pullDown(list.findViewById(R.id.conf_list_refresh_layout));
        waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        assertNotNull(ConfSession.find(rows, "应急会商"));
    }

    @Test
    public void conferenceWithoutAccessCodeIsNotDialled() throws Exception {
        // Copies the seed data with the first conference's access code emptied into a temporary
        // file that is deleted when the JVM exits.
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(new File("stubs/backend-data.json").toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        data.getAsJsonArray("conferences").get(0).getAsJsonObject().addProperty("accessCode", "");
        File file = File.createTempFile("backend-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        session = new ConfSession("leader", file);

        ConfListActivity list = session.build(ConfListActivity.class, null);
        RecyclerView rows = list.findViewById(R.id.rv_conf_list);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        ConfSession.click(rows, "王建国的会议");
        // Lets the main looper run the work the tap posted before the toast is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(app().getString(R.string.conf_empty_number), TestSupport.latestToast());
        // No activity, and so no ConferenceActivity, was started.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Sends one drag gesture: a down at y 10, ten moves from y 60 to 600 in steps of 60, then an
     * up at 600. The timestamps rise from the down time, which reads as a downward pull of 590
     * pixels.
     */
    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 600; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }
}

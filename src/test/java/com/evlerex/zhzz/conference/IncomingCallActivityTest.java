/*
 * Tests the incoming-call screen for grid03, whose session is subscribed to its MQTT topic before
 * every test. A call from 8001 is faked through CallMgr, and the screen is opened through the
 * session. An invitation pushed by the leader fills the inviter's name into the dialog, and
 * answering it opens the conference screen. An audio call opens the voice screen, while rejecting
 * the call or leaving it unanswered ends it. Call ends are observed through a local broadcast
 * receiver registered in setUp and unregistered in tearDown.
 */
package com.evlerex.zhzz.conference;

import android.content.Intent;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.google.gson.JsonParser;
import com.huawei.opensdk.callmgr.CallInfo;
import com.huawei.opensdk.callmgr.CallMgr;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcast;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static com.evlerex.zhzz.TestSupport.app;
import static com.evlerex.zhzz.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The conference server calls grid03 (陈静) while the leader invites her over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallActivityTest {
    /**
     * The same action array is used for registering and unregistering the receiver.
     */
    private static final String[] CALL_END = {"com.huawei.opensdk.call.end"};
    private final List<Object> ended = new ArrayList<>();
    /**
     * Records the data of every call-end broadcast; the tests count these entries, and the timeout
     * test reads the first one as a CallInfo.
     */
    private final LocBroadcastReceiver endReceiver = (action, data) -> ended.add(data);
    private ConfSession session;

    @Before
    public void setUp() throws Exception {
        session = new ConfSession("grid03", null);
        // the session's MQTT client has subscribed to grid03's topic
        waitUntil(() -> ShadowLog.getLogsForTag("MqttManager").stream().anyMatch(log -> log.msg.startsWith("subscribed")));
        // The receiver is registered only after the subscription is logged, so every test starts
        // with a live topic.
        LocBroadcast.getInstance().registerBroadcast(endReceiver, CALL_END);
    }

    @After
    public void tearDown() {
        LocBroadcast.getInstance().unRegisterBroadcast(endReceiver, CALL_END);
        session.close();
    }

    private IncomingCallActivity ring(boolean video) throws Exception {
        // The video flag decides between the conference path and the voice path once the call is
        // answered.
        CallMgr.getInstance().incomingCall("8001", video);
        return session.open(IncomingCallActivity.class);
    }

    private static TextView dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void invitationNamesTheInviterAndAnswerOpensTheConference() throws Exception {
        IncomingCallActivity incoming = ring(true);
        TextView text = dialogView(R.id.tv_conference_name);
        // Before any invitation arrives, the text is formatted with an empty inviter name.
        assertEquals(app().getString(R.string.noti_invite_info, ""), text.getText().toString());

        String reply = ConfSession.createAsLeader("[{\"memberId\":\"u1005\",\"name\":\"陈静\"}]");
        String conferenceId = new JsonParser().parse(reply).getAsJsonObject().get("id").getAsString();
        // The leader's conference push reaches grid03 over MQTT, and the dialog text is then
        // reformatted with the inviter's name.
        waitUntil(() -> app().getString(R.string.noti_invite_info, "王建国").contentEquals(text.getText()));
        dialogView(R.id.tv_answer).performClick();

        Intent conference = TestSupport.nextStartedActivity(ConferenceActivity.class);
        assertEquals(conferenceId, conference.getStringExtra("conf_id"));
        // The call info is compared through toString, and the conference screen must carry the
        // same call the incoming screen was started with.
        assertEquals(incoming.getIntent().getSerializableExtra("call_info").toString(),
                conference.getSerializableExtra("call_info").toString());
        assertTrue(incoming.isFinishing());
    }

    @Test
    public void answeredAudioCallOpensTheVoiceScreen() throws Exception {
        ring(false);
        dialogView(R.id.tv_answer).performClick();
        VoiceConferenceActivity voice = session.open(VoiceConferenceActivity.class);
        // The voice screen shows the number the fake call came from.
        assertEquals("8001", ((TextView) voice.findViewById(R.id.tv_peer_number)).getText().toString());
    }

    @Test
    public void rejectEndsTheCall() throws Exception {
        IncomingCallActivity incoming = ring(true);
        dialogView(R.id.tv_reject).performClick();
        // Exactly one end broadcast; the next line checks that rejecting starts no other screen.
        waitUntil(() -> ended.size() == 1);
        assertTrue(incoming.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void unansweredCallEndsAfterFiftySeconds() throws Exception {
        IncomingCallActivity incoming = ring(true);
        assertFalse(incoming.isFinishing());
        // the ringing started 50 s ago
        java.lang.reflect.Field start = IncomingCallActivity.class.getDeclaredField("ringStartTime");
        start.setAccessible(true);
        // Moving ringStartTime back by 50000 ms makes 50 s of ringing seem to have passed, so the
        // screen's next elapsed-time check ends the call without real waiting.
        start.setLong(incoming, start.getLong(incoming) - 50000);
        waitUntil(() -> ended.size() == 1 && incoming.isFinishing());
        // The ended call must be the one the screen was started for.
        assertEquals(((CallInfo) incoming.getIntent().getSerializableExtra("call_info")).getCallID(),
                ((CallInfo) ended.get(0)).getCallID());
    }
}

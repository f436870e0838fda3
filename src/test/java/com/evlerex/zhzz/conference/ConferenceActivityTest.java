/*
 * Each test starts inside a conference joined in joinConference: a leader session, the list built
 * directly, its single row tapped and ConferenceActivity opened from the started intent, with
 * tearDown closing the session. One test checks the call timer, mute and speaker against
 * AudioManager, the camera toggles in the more popup, and that hanging up finishes the screen and
 * unmutes. The other opens ConfDetailActivity and checks the title, type, participant count,
 * summary and members.
 */
package com.evlerex.zhzz.conference;

import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlerex.zhzz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

import static com.evlerex.zhzz.TestSupport.app;
import static com.evlerex.zhzz.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** In a conference joined from the list (leader, "王建国的会议"). */
@RunWith(RobolectricTestRunner.class)
public class ConferenceActivityTest {
    private ConfSession session;
    private ConferenceActivity conference;

    @Before
    public void joinConference() throws Exception {
        session = new ConfSession("leader", null);
        RecyclerView rows = session.build(ConfListActivity.class, null).findViewById(R.id.rv_conf_list);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        ConfSession.click(rows, "王建国的会议");
        conference = session.open(ConferenceActivity.class);
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void controlsWorkAndHangUpClosesTheScreen() throws Exception {
        TextView time = conference.findViewById(R.id.call_time);
        // The call time reads hours, minutes and seconds, so this waits for the first second to
        // pass.
        waitUntil(() -> "00:00:01".contentEquals(time.getText()));

        AudioManager audio = (AudioManager) app().getSystemService(AudioManager.class);
        View mute = conference.findViewById(R.id.video_mute_area);
        mute.performClick();
        // Each control shows its state through isActivated, and the matching AudioManager setting
        // must change with it.
        assertTrue(mute.isActivated() && audio.isMicrophoneMute());
        View speaker = conference.findViewById(R.id.video_speaker_area);
        speaker.performClick();
        assertTrue(speaker.isActivated() && audio.isSpeakerphoneOn());

        conference.findViewById(R.id.media_btn_more).performClick();
        // The more button opens a PopupWindow whose controls are reached through the latest
        // popup's content view.
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.switch_camera_btn).performClick();
        popup.findViewById(R.id.switch_camera_status_btn).performClick();
        TextView cameraStatus = popup.findViewById(R.id.tv_camera_status);
        // After the first tap the label offers to open the local camera, and the second tap brings
        // back the close label.
        assertEquals(app().getString(R.string.open_local_camera), cameraStatus.getText().toString());
        popup.findViewById(R.id.switch_camera_status_btn).performClick();
        assertEquals(app().getString(R.string.close_local_camera), cameraStatus.getText().toString());

        conference.findViewById(R.id.video_hangup_area).performClick();
        waitUntil(conference::isFinishing);
        // Hanging up ends the call and the microphone is no longer muted, although it was muted
        // earlier in this test.
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void detailsShowTheConferenceInThreeTabs() throws Exception {
        conference.findViewById(R.id.video_plate_area).performClick();
        ConfDetailActivity detail = session.open(ConfDetailActivity.class);
        TextView title = detail.findViewById(R.id.tv_conf_title);
        waitUntil(() -> "王建国的会议".contentEquals(title.getText()));

        String[] types = app().getResources().getStringArray(R.array.conf_type);
        // The type label shows the third entry of the conf_type array for this conference.
        assertEquals(types[2], ((TextView) detail.findViewById(R.id.tv_conf_type)).getText().toString());
        // The count of 2 matches the two members looked up below.
        assertEquals("2", ((TextView) detail.findViewById(R.id.tv_participant_count)).getText().toString());
        RecyclerView summary = detail.findViewById(R.id.rv_conf_summary);
        assertNotNull(ConfSession.find(summary, "汛期安全工作部署"));
        RecyclerView members = detail.findViewById(R.id.rv_conf_participant);
        assertNotNull(ConfSession.find(members, "李明"));
        assertNotNull(ConfSession.find(members, "张伟"));
    }
}

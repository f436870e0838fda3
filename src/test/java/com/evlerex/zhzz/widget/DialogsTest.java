/*
 * Robolectric tests of the dialogs that H5Activity's page opens through Bridge calls on its
 * X5WebView: audio recording, audio playback and file download. It also tests
 * AuthAddressPickerView and CustomAddressPickerView, hosted in a bare AppCompatActivity. setUp
 * starts the backend stub, grants permissions, logs in and builds the page. tearDown destroys the
 * page, stops the server, clears the token and resets RxJavaPlugins. Two MediaRecorder shadows are
 * chosen per test with @Config. The picker tests click rows by their title with tap and find, and
 * use TestSupport.holdRequests and sendHeld to let answers arrive after the user has moved between
 * tabs.
 */
package com.evlerex.zhzz.widget;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.h5.Bridge;
import com.evlerex.zhzz.h5.H5Activity;
import com.evlerex.zhzz.h5.X5WebView;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import stubs.backend.BackendServer;

import static com.evlerex.zhzz.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recording, playing and download dialogs a page opens, and the two area pickers. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * The backend stub that the login and the download URLs point at.
     */
    private BackendServer server;
    private ActivityController<H5Activity> page;
    /**
     * The page's web view, the target of every Bridge.call and Bridge.answer.
     */
    private X5WebView web;

    /** The microphone: the recorder's output file holds what was recorded once it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // The shadow's own stop runs first, then "voice" is written to the output path. This
            // gives the upload step a real, non-empty file.
            super.stop();
            try {
                Bridge.write(new File(getOutputPath()), "voice");
            } catch (IOException e) {
                // stop cannot throw a checked exception, so a write failure is rethrown as
                // unchecked and fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /** A take too short to hold any audio: the recorder's stop fails, as a device's does. */
    @Implements(MediaRecorder.class)
    public static class TooShortTake extends ShadowMediaRecorder {
        /**
         * Keeps the most recent instance so the test can read its state after stop has thrown.
         */
        static TooShortTake last;

        @Implementation
        protected void stop() {
            // Set before the throw, so the instance is captured even though stop never returns.
            last = this;
            throw new RuntimeException("stop failed.");
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.grantAllPermissions();
        TestSupport.login("board", "123456");
        page = Robolectric.buildActivity(H5Activity.class, new Intent(app(), H5Activity.class)).setup();
        web = page.get().findViewById(R.id.bridge_web_view);
    }

    @After
    public void tearDown() {
        page.pause().stop().destroy();
        server.stop();
        Globals.setAccessToken(null);
        // Any RxJava hooks installed during the test are cleared, so they do not carry into the
        // next one.
        RxJavaPlugins.reset();
    }

    @Test
    @Config(shadows = Microphone.class)
    public void recordingIsSavedAndHandedOnForUpload() throws Exception {
        Bridge.call(web, "showAudioRecord", "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.fab_record).performClick(); // start
        dialog.findViewById(R.id.fab_record).performClick(); // stop
        // The end-of-recording toast appears as soon as stop is clicked.
        assertEquals(app().getString(R.string.audio_record_end), TestSupport.latestToast());
        // The main looper is advanced by 500 ms so delayed posts run before the confirm button is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fab_checked).getVisibility());
        dialog.findViewById(R.id.fab_checked).performClick();
        // Bridge.answer reads the page callback named onFileUpload. Its path must lie under the
        // audio directory and its type must be audio/mpeg.
        String answer = Bridge.answer(web, "onFileUpload");
        assertTrue(Bridge.field(answer, "path").startsWith(StorageUtils.getAudioDir()));
        assertEquals("audio/mpeg", Bridge.field(answer, "mimeType"));
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void closingTheRecordingDialogStopsThePlayback() throws Exception {
        // Every data source is given a 3000 ms duration with no preparation delay, so the recorded
        // take can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer the code creates is collected, so the test can inspect the one the
        // dialog made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Bridge.call(web, "showAudioRecord", "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View record = dialog.findViewById(R.id.fab_record);
        record.performClick(); // start
        record.performClick(); // stop
        record.performClick(); // play the take
        // Idling lets the preparation and start posted on the main looper run before isPlaying is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
        dialog.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the dialog must release the player, which puts the shadow in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    @Config(shadows = TooShortTake.class)
    public void tooShortTakeStillReleasesTheRecorder() throws Exception {
        Bridge.call(web, "showAudioRecord", "{}");
        View record = ShadowDialog.getLatestDialog().findViewById(R.id.fab_record);
        record.performClick(); // start
        record.performClick(); // and stop at once
        // The shadow's stop throws before recording anything, yet the recorder must still end up
        // released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, TooShortTake.last.getState());
    }

    @Test
    public void playSoundPlaysTheFileUntilStopped() throws Exception {
        // The file is written under the audio directory, then given media info under that exact
        // path so the player can prepare it.
        String sound = Bridge.write(new File(StorageUtils.getAudioDir(), "note.mp3"), "voice").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The path travels inside the JSON params of the bridge call.
        Bridge.call(web, "playAudio", "{\"params\":{\"path\":\"" + sound + "\"}}");
        View play = ShadowDialog.getLatestDialog().findViewById(R.id.fab_play);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
        // A second click on the same button stops playback and releases the player.
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void downloadDialogDownloadsWithProgressThenOpensTheFile() throws Exception {
        String files = "http://127.0.0.1:" + server.getPort() + "/fileserver/files/";
        // Download URLs are built from the stub's port and the current access token.
        String token = "/download?access_token=" + Globals.getAccessToken().getAccess_token();
        // "missing" has no file on the server, so this download fails.
        Bridge.call(web, "showOther", "{\"params\":{\"url\":\"" + files + "missing" + token + "\",\"fileName\":\"gone.png\"}}");
        CircularProgressButton failing = ShadowDialog.getLatestDialog().findViewById(R.id.btn_download);
        failing.performClick();
        // A progress of -1 is the button's error state. The toast appends the HTTP code, 404.
        TestSupport.waitUntil(() -> failing.getProgress() == -1);
        assertEquals(app().getString(R.string.button_download_failed) + ": 404", TestSupport.latestToast());

        Bridge.call(web, "showDownloadDialog", "{\"params\":{\"url\":\"" + files + "img-news-1" + token + "\",\"fileName\":\"news1.png\"}}");
        CircularProgressButton button = ShadowDialog.getLatestDialog().findViewById(R.id.btn_download);
        button.performClick();
        // A progress of 100 is the completed state. The file is saved under its fileName in the
        // download directory.
        TestSupport.waitUntil(() -> button.getProgress() == 100);
        File saved = new File(StorageUtils.getAbsoluteDownloadDir(), "news1.png");
        assertTrue(saved.length() > 0);
        // Clicking a finished button opens the file with ACTION_VIEW, typed image/png, through the
        // app's configured file provider authority.
        button.performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/png", open.getType());
        assertEquals(app().getString(R.string.config_file_provider), open.getData().getAuthority());
    }

    /**
     * Waits until the row is shown, clicks it, then idles the main looper so the work the click
     * posts has run before the next step.
     */
    private static void tap(RecyclerView list, String row) throws Exception {
        TestSupport.waitUntil(() -> find(list, row) != null);
        find(list, row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans only the laid-out children by their itemTvTitle text. A row that is not laid out is
     * not found, and the method returns null.
     */
    private static TextView find(RecyclerView list, String row) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.itemTvTitle);
            if (title != null && row.equals(title.getText().toString())) {
                return title;
            }
        }
        return null;
    }

    @Test
    public void authAddressPickerPicksAnAuthorisedArea() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AuthAddressPickerView picker = new AuthAddressPickerView(host);
        host.setContentView(picker);
        // An array so the lambda can write the picked name and id back to the test.
        String[] picked = new String[2];
        picker.setOnAddressPickerSure((name, id) -> {
            picked[0] = name;
            picked[1] = id;
        });
        RecyclerView list = picker.findViewById(R.id.rvList);
        tap(list, "自贡市"); // above the board's area: its tree comes with the list
        tap(list, "自流井区"); // the board's area: its streets come from the server
        // The picker confirms a district choice with a snackbar in the host, naming the area.
        assertEquals(app().getString(R.string.selected_area, "自流井区"),
                ((TextView) host.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        tap(list, "五星街街道");
        // The last tap on a street is what fires the listener, with the street's name and its
        // code.
        assertEquals("五星街街道", picked[0]);
        assertEquals("510302001000", picked[1]);
    }

    @Test
    public void authAddressPickerKeepsEachLevelUnderItsTab() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // From here, requests are held in this list and sent only when sendHeld runs them.
        List<Runnable> requests = TestSupport.holdRequests();
        AuthAddressPickerView picker = new AuthAddressPickerView(host); // the cities are asked for ...
        host.setContentView(picker);
        RecyclerView list = picker.findViewById(R.id.rvList);
        TabLayout tabs = picker.findViewById(R.id.tlTabLayout);
        tabs.getTabAt(1).select(); // ... and the user opens the district tab before they come
        // The held city list is answered only after the district tab was opened.
        TestSupport.sendHeld(requests);
        tabs.getTabAt(0).select();
        tap(list, "自贡市");
        tap(list, "自流井区"); // its streets are asked for ...
        // Cancelling the loading dialog does not drop the street request, which is still held.
        ShadowDialog.getLatestDialog().cancel(); // ... the user leaves the loading dialog with back
        tabs.getTabAt(0).select(); // and goes back to the cities before they come
        TestSupport.sendHeld(requests);
        // The late streets still land under the third tab, which becomes selected, and the street
        // list shows them.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertNotNull(find(list, "五星街街道"));
    }

    @Test
    public void customAddressPickerPicksCityDistrictAndStreet() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CustomAddressPickerView picker = new CustomAddressPickerView(host);
        host.setContentView(picker);
        String[] picked = new String[2];
        // An array so the lambda can record the picked street's name and code.
        picker.setOnAddressPickerSure((name, code) -> {
            picked[0] = name;
            picked[1] = code;
        });
        RecyclerView list = picker.findViewById(R.id.rvList);
        tap(list, "自贡市");
        tap(list, "贡井区");
        tap(list, "贡井街道");
        assertEquals("贡井街道", picked[0]);
        assertEquals("510303002000", picked[1]);
    }

    @Test
    public void customAddressPickerShowsTheLevelsOfTheCityPickedLast() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CustomAddressPickerView picker = new CustomAddressPickerView(host);
        host.setContentView(picker);
        RecyclerView list = picker.findViewById(R.id.rvList);
        TabLayout tabs = picker.findViewById(R.id.tlTabLayout);
        TestSupport.waitUntil(() -> find(list, "自贡市") != null);
        List<Runnable> requests = TestSupport.holdRequests();
        // The districts of the first city are held while the user goes back to the city tab.
        tap(list, "自贡市"); // its districts are asked for ...
        tabs.getTabAt(0).select(); // ... and the user goes back before they come
        TestSupport.sendHeld(requests);
        // Once the stale districts are sent, picking another city must show that city's own
        // districts.
        tap(list, "成都市"); // another city: its own districts
        TestSupport.sendHeld(requests);
        assertNotNull(find(list, "锦江区"));

        // The picker is detached and attached again. After re-selecting the first tab and sending
        // anything still held, the city list is still there.
        host.setContentView(new View(host)); // the picker is closed and shown again
        host.setContentView(picker);
        tabs.getTabAt(0).select();
        TestSupport.sendHeld(requests);
        assertNotNull(find(list, "自贡市"));
    }
}

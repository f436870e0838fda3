/*
 * Robolectric tests of EventReportActivity run against a local backend that setUp starts, logged
 * in as "board", with a fresh form per test. fillForm goes through every required field via the
 * real date and time dialogs, the address picker and the type dialogs. answer feeds a result back
 * to whichever screen the form last started for a result. The main test uploads a photo and a
 * video, checks the stored event and downloads its attachments by id, then pages through the
 * user's history. Other tests cover validation stopping at the first empty field, a missing file
 * stopping the report, and the history row's status text.
 */
package com.evlerex.zhzz.report;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.event.EventUi;
import com.evlerex.zhzz.report.adapter.HistoryListAdapter;
import com.evlerex.zhzz.utils.Globals;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Reporting an event with its photo and video, and the history of the user's reports. */
@RunWith(RobolectricTestRunner.class)
public class EventReportActivityTest {
    private BackendServer backend;
    /**
     * Kept from the login so attachments can be downloaded with the same access token.
     */
    private AccessToken token;
    private EventReportActivity form;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        token = TestSupport.login("board", "123456");
        form = Robolectric.buildActivity(EventReportActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
        Globals.setAccessToken(null);
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Hands the next screen the form opened for a result the answer a user's pick gives. */
    private void answer(Intent data) {
        // Takes the pending request off the queue; its intent carries the request code that
        // receiveResult needs to route the result back to the form.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, data);
        // Clears any other started activities so later checks see only what the form starts next.
        shadowOf(form).clearNextStartedActivities();
    }

    private File file(String name, String content) throws Exception {
        // Written to the app's cache directory so the file Uri handed to the form points at a
        // readable file.
        File f = new File(form.getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Scans the backend's stored events by name and returns null when none matches, which
     * failedUploadSendsNoReport relies on.
     */
    private JsonObject stored(String eventName) {
        for (JsonObject ev : backend.getEvents()) {
            if (ev.get("eventName").getAsString().equals(eventName)) {
                return ev;
            }
        }
        return null;
    }

    private byte[] fileOnServer(String id) throws Exception {
        // The access token goes in as a query parameter, and the download endpoint returns the
        // attachment's raw bytes.
        try (InputStream in = new URL("http://127.0.0.1:" + backend.getPort() + "/fileserver/files/" + id
                + "/download?access_token=" + token.getAccess_token()).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Fills every required field: title, time, area from the picker, reporter, phone, type, description. */
    private void fillForm(String title) throws Exception {
        type(R.id.et_report_event_title, title);
        form.findViewById(R.id.tv_report_event_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 5 is the sixth month, which is what
        // the stored happenTime is checked against.
        date.updateDate(2024, 5, 1);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the form's date callback run and open the time dialog, which
        // then becomes the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        form.findViewById(R.id.tv_report_event_area).performClick();
        // The picker is built with the very intent the form started, so it runs with the form's
        // extras, and its result goes back through answer.
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class,
                shadowOf(form).peekNextStartedActivityForResult().intent).setup().get();
        RecyclerView areas = picker.findViewById(R.id.rvList);
        EventUi.tapRow(areas, "自贡市");
        EventUi.tapRow(areas, "自流井区");
        EventUi.tapRow(areas, "五星街街道");
        answer(shadowOf(picker).getResultIntent());

        type(R.id.et_report_event_reporter, "张三");
        type(R.id.et_report_event_telephone, "13800000000");
        form.findViewById(R.id.tv_report_event_type).performClick();
        // Dialog items are picked by position: type index 1, then sub-type index 0, and these
        // choices set the stored eventCategory.
        EventUi.tapDialogItem(1);
        form.findViewById(R.id.tv_report_event_sub_type).performClick();
        EventUi.tapDialogItem(0);
        type(R.id.et_report_event_description, "河水发黑");
    }

    @Test
    public void reportWithPhotoAndVideoIsStoredAndListedInHistory() throws Exception {
        fillForm("河道污染");
        form.findViewById(R.id.ll_upload_image).performClick();
        answer(new Intent().setData(Uri.fromFile(file("river.jpg", "jpeg bytes"))));
        form.findViewById(R.id.ll_upload_video).performClick();
        answer(new Intent().setData(Uri.fromFile(file("river.mp4", "video bytes"))));
        form.findViewById(R.id.btn_event_upload).performClick();
        // Waits until the result screen is started, which happens only after the upload finishes.
        TestSupport.nextStartedActivity(EventReportResultActivity.class);

        JsonObject ev = stored("河道污染");
        // The area code is the one of the street picked in fillForm.
        assertEquals("510302001000", ev.get("areaId").getAsString());
        assertEquals("五星街街道", ev.get("happenPlace").getAsString());
        // Only the first 16 characters are compared, covering date, hour and minute, because the
        // stored value may carry more.
        assertEquals("2024-06-01 09:30", ev.get("happenTime").getAsString().substring(0, 16));
        assertEquals("ENVI_WATER_POLLUTE", ev.get("eventCategory").getAsString());
        // The reporter id comes from the logged-in user, not from the reporter name typed into the
        // form.
        assertEquals("u1002", ev.get("reporterId").getAsString());
        JsonArray attachments = ev.getAsJsonArray("attachments");
        // Attachments keep the order in which they were picked, so index 0 is the photo and index
        // 1 the video.
        assertEquals(2, attachments.size());
        assertArrayEquals("jpeg bytes".getBytes(StandardCharsets.UTF_8),
                fileOnServer(attachments.get(0).getAsJsonObject().get("id").getAsString()));
        assertArrayEquals("video bytes".getBytes(StandardCharsets.UTF_8),
                fileOnServer(attachments.get(1).getAsJsonObject().get("id").getAsString()));

        // the history, from a new report form: 28 earlier reports of this user and the new one, 10 a page
        form = Robolectric.buildActivity(EventReportActivity.class).setup().get();
        form.findViewById(R.id.tv_history_report).performClick();
        HistoryReportActivity history = TestSupport.openNext(HistoryReportActivity.class);
        RecyclerView list = history.findViewById(R.id.rv_history_event);
        // The first page holds 10 reports, and the adapter counts one footer row on top of them.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 10 + 1);
        // Scrolling to the first unloaded position asks for the next page, and rows is re-read
        // from the adapter after each page; with 29 reports it goes 10, 20, 29, then stops.
        for (int rows = 10; rows < 29; rows = list.getAdapter().getItemCount() - 1) {
            list.scrollToPosition(rows);
            int loaded = rows;
            TestSupport.waitUntil(() -> list.getAdapter().getItemCount() - 1 > loaded);
        }
        assertEquals(29 + 1, list.getAdapter().getItemCount());
        // Position 29 is past the 29 reports, so it is the footer, using the no-more layout as its
        // view type.
        assertEquals(R.layout.list_item_no_more, list.getAdapter().getItemViewType(29));
        list.scrollToPosition(28);
        TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(28) != null);
        // Position 28 is the last report, and it carries the title of the report just sent.
        TextView subject = list.findViewHolderForAdapterPosition(28).itemView.findViewById(R.id.tv_subject);
        assertEquals(true, subject.getText().toString().contains("河道污染"));
    }

    @Test
    public void emptyRequiredFieldIsNotSent() throws Exception {
        // With nothing filled in, the title is checked first; once the title is typed, the date is
        // reported next.
        form.findViewById(R.id.btn_event_upload).performClick();
        assertEquals("请输入事件标题", TestSupport.latestToast());
        type(R.id.et_report_event_title, "河道污染");
        form.findViewById(R.id.btn_event_upload).performClick();
        assertEquals("请输入日期", TestSupport.latestToast());
        // Upload only shows a message; it does not open the date dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // The event count stays at what the backend started with, so nothing was sent.
        assertEquals(36, backend.getEvents().size());
    }

    @Test
    public void failedUploadSendsNoReport() throws Exception {
        fillForm("河道污染");
        form.findViewById(R.id.ll_upload_image).performClick();
        File photo = file("river.jpg", "jpeg bytes");
        answer(new Intent().setData(Uri.fromFile(photo)));
        // With the file removed, the attachment upload fails, and the report that would follow it
        // is never sent.
        photo.delete(); // gone before the upload
        form.findViewById(R.id.btn_event_upload).performClick();
        // Waits for the progress dialog to close before checking that nothing was stored.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(stored("河道污染"));
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void historyRowShowsItsStatus() {
        // The adapter is used directly, without a server, to check that a raw status value maps to
        // its string resource.
        HistoryListAdapter history = new HistoryListAdapter(form);
        HistoryListAdapter.HistoryEventInfo info = new HistoryListAdapter.HistoryEventInfo();
        info.status = "closeEvent";
        history.getList().add(info);
        HistoryListAdapter.ViewHolder row = history.createViewHolder(new FrameLayout(form), 0);
        history.bindViewHolder(row, 0);
        assertEquals(form.getString(R.string.event_state_close_event),
                ((TextView) row.itemView.findViewById(R.id.tv_status)).getText().toString());
    }
}

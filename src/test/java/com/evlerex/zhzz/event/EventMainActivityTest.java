/*
 * Tests both tabs of EventMainActivity, to-deal and dealt, for user grid01 against a BackendServer
 * loaded with seeded events. Lists load in pages of 10 behind a footer row that requests the next
 * page, shows "no more" at the end, or shows an error row to retry. Dialog actions receive, refuse
 * or submit a result; each is checked in the server's stored event and in the row after the list
 * reloads. Other tests cover a failed reload, a footer bound twice, answers that arrive after the
 * screen is destroyed, and a failed status update. tearDown stops the current server, clears the
 * token and resets RxJavaPlugins.
 */
package com.evlerex.zhzz.event;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.utils.Globals;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The events to handle, on both tabs of EventMainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventMainActivityTest {
    /**
     * Reassigned when a test restarts the server, so tearDown stops the server that is current.
     */
    private BackendServer backend;
    private EventMainActivity activity;

    @After
    public void tearDown() {
        backend.stop();
        Globals.setAccessToken(null);
        RxJavaPlugins.reset();
    }

    private void open(BackendServer server) throws Exception {
        backend = server;
        // Login comes before the activity is built, so the tabs' first requests carry grid01's
        // token.
        TestSupport.login("grid01", "123456");
        activity = Robolectric.buildActivity(EventMainActivity.class).setup().get();
    }

    /**
     * Both tabs use the list id rv_event_to_deal, so the tab's fragment is found by class first.
     */
    private RecyclerView list(Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.rv_event_to_deal);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private String tabTitle(int index) {
        return ((TabLayout) activity.findViewById(R.id.tl_event_main)).getTabAt(index).getText().toString();
    }

    /**
     * Reads the server's stored state, not the UI, by a linear search on id.
     */
    private JsonObject event(String eventId) {
        for (JsonObject ev : backend.getEvents()) {
            if (ev.get("id").getAsString().equals(eventId)) {
                return ev;
            }
        }
        throw new AssertionError("no event " + eventId);
    }

    private String handleStatus(String eventId) {
        return event(eventId).get("handleStatus").getAsString();
    }

    /** The status a shown row shows; null while the row is not laid out. */
    private static String statusText(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_status)).getText().toString();
    }

    /** Waits as TestSupport.waitUntil does, letting the clock move on too (the list reloads 500 ms after an answer). */
    private static void waitWhileTimePasses(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        TestSupport.waitUntil(() -> {
            // Every poll also advances the main looper by 50 ms, so delayed posts such as the 500
            // ms reload get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    @Test
    public void toDealEventsAreReceivedSubmittedAndRefused() throws Exception {
        open(TestSupport.startBackend());
        // The seeded data gives 12 events to deal with and 11 dealt, and the tab titles show these
        // counts.
        TestSupport.waitUntil(() -> tabTitle(0).equals("待处理(12)") && tabTitle(1).equals("已处理(11)"));
        RecyclerView toDeal = list(EventToDealFragment.class);
        // The first page holds 10 rows plus the footer.
        assertEquals(10 + 1, toDeal.getAdapter().getItemCount());
        // load more: the second and last page, then the footer says there is no more
        toDeal.scrollToPosition(10);
        TestSupport.waitUntil(() -> toDeal.getAdapter().getItemCount() == 12 + 1);
        // The footer's view type is its layout id; with all 12 rows loaded it becomes the no-more
        // row.
        assertEquals(R.layout.list_item_no_more, toDeal.getAdapter().getItemViewType(12));

        EventUi.tapRow(toDeal, 0); // E0001, waiting to be received
        // For an event waiting to be received, dialog item 0 receives it.
        EventUi.tapDialogItem(0);
        TestSupport.waitUntil(() -> "receive".equals(handleStatus("E0001"))
                && "事件状态更新成功".equals(TestSupport.latestToast()));
        // The reload starts again from the first page, so the count drops back to 10 + 1, and row
        // 0 must show the received status.
        waitWhileTimePasses(() -> toDeal.getAdapter().getItemCount() == 10 + 1
                && "已接收".equals(statusText(toDeal, 0)));

        EventUi.tapRow(toDeal, 0); // received: submit the result
        // A received event opens a text dialog; the typed text is stored as replyContent, and the
        // status becomes replayOver.
        EventUi.typeInDialogAndConfirm("已清理");
        TestSupport.waitUntil(() -> "replayOver".equals(handleStatus("E0001")));
        assertEquals("已清理", event("E0001").get("replyContent").getAsString());
        waitWhileTimePasses(() -> "反馈完成".equals(statusText(toDeal, 0)));

        EventUi.tapRow(toDeal, 1); // E0002, waiting to be received: refuse
        EventUi.tapDialogItem(1);
        TestSupport.waitUntil(() -> "refuseAccept".equals(handleStatus("E0002")));
        // A refused event leaves the to-deal set, so the title count goes from 12 to 11.
        waitWhileTimePasses(() -> tabTitle(0).equals("待处理(11)"));
    }

    @Test
    public void refusingOnTheDealtTabSendsRefuse() throws Exception {
        // the seeded data plus a closed event that still waits to be received, which the dealt tab offers
        JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend-data.json")
                .toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // The added event is closed (eventStatus end) but still waits to be received; JsonParser
        // reads this unquoted JSON leniently.
        db.getAsJsonArray("events").add(JsonParser.parseString("{id:E0900,eventName:超时未接收,eventType:'0',"
                + "eventStatus:end,handleStatus:waitReceive,receivePerson:u1003,reporterId:u1002}"));
        File data = new File("target/events-dealt-waiting.json");
        Files.write(data.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port, and Retrofit is pointed at that port for each
        // of its three port arguments.
        BackendServer server = BackendServer.start(0, data);
        String port = String.valueOf(server.getPort());
        RetrofitHelper.configServer("127.0.0.1", port, port, port);
        open(server);
        // The added event makes 12 dealt events, so it is the last row, at position 11, on the
        // second page.
        TestSupport.waitUntil(() -> tabTitle(1).equals("已处理(12)"));
        RecyclerView dealt = list(EventHasDealtFragment.class);
        dealt.scrollToPosition(10);
        TestSupport.waitUntil(() -> dealt.getAdapter().getItemCount() == 12 + 1);

        EventUi.tapRow(dealt, 11);
        EventUi.tapDialogItem(1);
        TestSupport.waitUntil(() -> "refuseAccept".equals(handleStatus("E0900"))
                && "事件状态更新成功".equals(TestSupport.latestToast()));
        // the tab reloads from the server: the event no longer waits to be received there
        waitWhileTimePasses(() -> {
            // The reload after the answer shows only the first page, so each poll scrolls to the
            // end to page in row 11 again.
            dealt.scrollToPosition(dealt.getAdapter().getItemCount() - 1);
            return "拒绝接收".equals(statusText(dealt, 11));
        });
    }

    /** The footer's error row, while it shows. */
    private static View loadError(RecyclerView list) {
        View error = list.findViewById(R.id.ll_load_err);
        // isShown also checks the row's parents, so the error row counts only while the footer
        // shows it.
        return error != null && error.isShown() ? error : null;
    }

    @Test
    public void failedReloadIsRetriedFromTheFirstPage() throws Exception {
        open(TestSupport.startBackend());
        TestSupport.waitUntil(() -> tabTitle(0).equals("待处理(12)"));
        RecyclerView toDeal = list(EventToDealFragment.class);
        toDeal.scrollToPosition(10);
        TestSupport.waitUntil(() -> toDeal.getAdapter().getItemCount() == 12 + 1); // all pages loaded
        EventUi.tapRow(toDeal, 0);
        EventUi.tapDialogItem(0);
        TestSupport.waitUntil(() -> "事件状态更新成功".equals(TestSupport.latestToast()));
        // The server stops after the answer's toast but before the 500 ms reload, so only the
        // reload fails.
        backend.stop(); // the reload after the answer fails
        waitWhileTimePasses(() -> loadError(toDeal) != null);

        backend = TestSupport.startBackend(); // the server is back: the user taps the error row
        // The restarted server needs a new login before the retry.
        TestSupport.login("grid01", "123456");
        loadError(toDeal).performClick();
        // The retry loads the first page again rather than page 2, leaving 10 rows plus the
        // footer.
        TestSupport.waitUntil(() -> toDeal.getAdapter().getItemCount() == 10 + 1); // the first page again
    }

    @Test
    public void footerBoundAgainWhileItsPageLoadsAsksForThePageOnce() throws Exception {
        open(TestSupport.startBackend());
        TestSupport.waitUntil(() -> tabTitle(0).equals("待处理(12)"));
        RecyclerView toDeal = list(EventToDealFragment.class);
        // From here, requests are kept unsent until sendHeld releases them.
        List<Runnable> requests = TestSupport.holdRequests();
        toDeal.scrollToPosition(10); // the footer shows and asks for the second page
        shadowOf(Looper.getMainLooper()).idle();
        toDeal.getAdapter().notifyItemChanged(10); // and is bound again before the answer
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.sendHeld(requests);
        // Twelve rows plus the footer means page 2 was appended once, even though the footer was
        // bound twice while it loaded.
        assertEquals(12 + 1, toDeal.getAdapter().getItemCount());
    }

    @Test
    public void pagesAnsweredAfterTheScreenClosedAreDropped() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.login("grid01", "123456");
        List<Runnable> requests = TestSupport.holdRequests();
        List<Throwable> crashes = TestSupport.crashes();
        // The screen goes all the way to destroy while both first-page requests are still held.
        Robolectric.buildActivity(EventMainActivity.class).setup().pause().stop().destroy();
        assertEquals(2, requests.size()); // each tab asked for its first page before the user left
        TestSupport.sendHeld(requests);
        // The answers delivered after destroy must not raise any error.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void failedDisposeLeavesTheListAsItWas() throws Exception {
        open(TestSupport.startBackend());
        TestSupport.waitUntil(() -> tabTitle(0).equals("待处理(12)"));
        RecyclerView toDeal = list(EventToDealFragment.class);
        backend.stop(); // the server is gone

        EventUi.tapRow(toDeal, 0);
        EventUi.tapDialogItem(0);
        // With the server gone, the status update fails with its toast.
        TestSupport.waitUntil(() -> "事件状态更新失败".equals(TestSupport.latestToast()));
        // The list is given the full 500 ms a reload would wait, yet it keeps its rows and row 0
        // keeps its waiting status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(10 + 1, toDeal.getAdapter().getItemCount());
        assertEquals("待接收", statusText(toDeal, 0));
    }
}

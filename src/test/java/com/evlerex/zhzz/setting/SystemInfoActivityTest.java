/*
 * Tests the system-message list against a backend stub holding 13 messages for grid01, 5 unread
 * and 8 read, served 10 to a page. The list's adapter wraps an inner adapter and adds a load-more
 * footer. rows() reaches the inner adapter's live data set by reflection, and settle lets the main
 * looper run 20 ms per poll so rows are laid out and bound before a condition is checked. The
 * tests cover paging to the end, tapping an unread message, keeping a state filter while paging,
 * and rebinding a reused row.
 */
package com.evlerex.zhzz.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evlerex.rxjava.bean.SystemInfoBean;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.event.adapter.BaseAdapter;
import com.evlerex.zhzz.h5.H5Activity;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.utils.Globals;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** System messages from the server, paged, filtered by state; a tap marks one read and opens it. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoActivityTest {
    private BackendServer server;
    private ActivityController<SystemInfoActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        // Points the H5 base URL at the stub, so the URL opened on tap can be compared with
        // H5Urls.BASE_URL.
        H5Urls.configUrl(TestSupport.app(), "127.0.0.1", String.valueOf(server.getPort()));
        TestSupport.login("grid01", "123456"); // 13 messages: 5 unread, 8 read; 10 a page
        controller = Robolectric.buildActivity(SystemInfoActivity.class).setup();
        list = controller.get().findViewById(R.id.rv_system_info);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Globals.setAccessToken(null);
        server.stop();
    }

    @Test
    public void pagesAllMessagesAndTapMarksReadAndOpensItsUrl() throws Exception {
        settleAtEnd(13);
        int row = 0;
        // Finds the first unread row; with 5 unread among 13 one exists, otherwise rows().get
        // would throw past the end.
        while (!"0".equals(message(row).getMessageState())) {
            row++;
        }
        SystemInfoBean.ContentBean unread = message(row);
        final int position = row;
        // The row must be scrolled into view and bound before its view holder exists to be
        // clicked.
        list.scrollToPosition(position);
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_root).performClick();

        Intent page = TestSupport.nextStartedActivity(H5Activity.class);
        assertEquals(H5Urls.BASE_URL + unread.getUrl(), page.getStringExtra("extra_web_url"));
        assertEquals(controller.get().getString(R.string.system_info_detail), page.getStringExtra("extra_title_bar"));
        // The same bean object from the data set is checked, so the tap changed its state in
        // memory as well.
        assertEquals("1", unread.getMessageState());
        // The server's unread count for the user must drop from 5 to 4, which shows the tap also
        // marked the message read on the server.
        TestSupport.waitUntil(() -> UserInfoActivityTest.onServer("appgateway/messages?receiveObjectId=u1003&messageState=0")
                .contains("\"totalElements\":4"));
    }

    @Test
    public void stateFilterHoldsWhilePaging() throws Exception {
        // Waits for the first page of 10 before the filter is changed.
        settle(() -> rows().size() == 10);
        controller.get().findViewById(R.id.tv_select_state).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the state dialog is unread; the positive button applies it.
        shadowOf(dialog.getListView()).performItemClick(0); // unread
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // With the filter kept through paging, only the 5 unread messages load, and every row is
        // checked to be state "0".
        settleAtEnd(5);
        for (int i = 0; i < rows().size(); i++) {
            assertEquals("0", message(i).getMessageState());
        }
    }

    @Test
    public void rowReusedForMessageWithoutCreatorShowsNone() throws Exception {
        settle(() -> rows().size() == 10 && list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        TextView source = row.itemView.findViewById(R.id.tv_source_from);
        // The first row shows its creator through the system_info_create_by format.
        assertEquals(controller.get().getString(R.string.system_info_create_by, "系统管理员"), source.getText().toString());
        ((List<Object>) rows()).set(0, new Gson().fromJson("{\"messageState\":\"1\",\"messageTitle\":\"无发布人\"}",
                SystemInfoBean.ContentBean.class));
        list.getAdapter().onBindViewHolder(row, 0); // the row shows another message
        // Rebinding must clear the creator text left from the earlier message, not keep it.
        assertEquals("", source.getText().toString());
    }

    /** Scrolls to the load-more footer until it reports no more, then checks the row count. */
    private void settleAtEnd(int expected) throws Exception {
        settle(() -> {
            // The last position is the footer, so each poll scrolls to the newest footer as pages
            // are appended and stops once its view type is the no-more layout.
            int last = list.getAdapter().getItemCount() - 1;
            list.scrollToPosition(last);
            return list.getAdapter().getItemViewType(last) == R.layout.list_item_no_more;
        });
        // Only data rows are counted; the footer is not part of the data set.
        assertEquals(expected, rows().size());
    }

    private SystemInfoBean.ContentBean message(int i) throws Exception {
        return (SystemInfoBean.ContentBean) rows().get(i);
    }

    private List<?> rows() throws Exception {
        // getDeclaredField finds only fields declared on the wrapper class itself, so mAdapter
        // must be declared there and not inherited.
        Field inner = list.getAdapter().getClass().getDeclaredField("mAdapter");
        inner.setAccessible(true);
        // Returns the live list, not a copy, so changes made through it reach the adapter.
        return ((BaseAdapter<?>) inner.get(list.getAdapter())).getDataSet();
    }

    /** TestSupport.waitUntil, letting frames pass so the list lays out and binds its rows. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }
}

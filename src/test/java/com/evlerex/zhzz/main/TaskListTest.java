/*
 * Checks the task list on tab 0 for grid01 and board. It covers the red-point count each row gets
 * from the server, the H5 page a row opens, and which badges are cleared when the count requests
 * fail. badges flattens the adapter's items into one string, so a whole list can be compared in a
 * single wait.
 */
package com.evlerex.zhzz.main;

import android.support.v7.widget.RecyclerView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.main.adapter.TaskListAdapter;
import com.evlerex.zhzz.main.entity.TaskItem;
import com.evlerex.zhzz.main.fragment.BoardTaskListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.evlerex.zhzz.TestSupport.waitUntil;
import static com.evlerex.zhzz.main.MainScreen.*;
import static org.junit.Assert.*;

/** The grid and board task lists, their badges from the server counts, their rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TaskListTest {
    // grid01: 4 floating people, 5 special groups, 11 open events, 3 disputes, 3 temporary jobs
    private static final String GRID = "100:0 200:4 300:5 400:0 500:11 600:3 700:3 800:0 900:0 ";

    @After
    public void tearDown() {
        close();
    }

    private static RecyclerView list(MainActivity main) {
        // Both roles' first pages use view_task_list, so one lookup serves the grid and board
        // lists.
        return page(main, 0).getView().findViewById(R.id.view_task_list);
    }

    /** "itemId:badge " per row, in row order. */
    private static String badges(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (TaskItem item : ((TaskListAdapter) list.getAdapter()).getList()) {
            out.append(item.getItemId()).append(':').append(item.getRedPoint()).append(' ');
        }
        return out.toString();
    }

    @Test
    public void gridRowsGetServerCountsAndOpenTheirPage() throws Exception {
        MainActivity main = open("grid01");
        RecyclerView list = list(main);
        // Counts arrive after the list is shown, so the wait compares the whole badge string until
        // it matches.
        waitUntil(() -> badges(list).equals(GRID));
        assertEquals("11", text(row(list, "事件处理"), R.id.tv_red_spot));
        row(list, "特殊群体").performClick();
        h5(H5Urls.SPECIAL_GROUP_URL + "grid01", main.getString(R.string.item_special_group));
    }

    @Test
    public void countErrorsClearTempJobAndFloatingBadgesAndKeepTheOthers() throws Exception {
        RecyclerView list = list(open("grid01"));
        waitUntil(() -> badges(list).equals(GRID));
        // Stopping the server makes the next count requests fail; nulling it keeps close from
        // stopping it a second time.
        server.stop();
        server = null;
        // Resuming makes the page request the counts again, and those requests now fail.
        controller.pause().resume();
        // Compared with GRID, only 200 (floating people, 4) and 700 (temporary jobs, 3) drop to 0,
        // while 300, 500 and 600 keep 5, 11 and 3.
        waitUntil(() -> badges(list).equals("100:0 200:0 300:5 400:0 500:11 600:3 700:0 800:0 900:0 "));
    }

    @Test
    public void boardRowsGetServerCountsAndOpenTheirPage() throws Exception {
        MainActivity main = open("board");
        assertTrue(page(main, 0) instanceof BoardTaskListFragment);
        RecyclerView list = list(main);
        // The board list has just two rows, items 500 and 700, each with a count of 2.
        waitUntil(() -> badges(list).equals("500:2 700:2 "));
        row(list, "临时工作").performClick();
        h5(H5Urls.EVENT_TEMP_JOB, main.getString(R.string.item_temp_job));
    }
}

/*
 * Robolectric test of the camera picker, run against the backend stub after a login. A search with
 * no area chosen only toasts and leaves the list with no adapter. Once the area chooser returns a
 * name and code and a keyword is entered, the search goes to the backend. Its empty answer leaves
 * a single no-more row. tearDown clears the token in Globals and stops the server.
 */
package com.evlerex.zhzz.shiny;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.utils.Globals;
import com.mancj.materialsearchbar.MaterialSearchBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The camera picker of the bright project and the video monitor: a search needs an area; a search that finds nothing ends with the no-more row. */
@RunWith(RobolectricTestRunner.class)
public class ShinyProjectActivityTest {
    private BackendServer backend;

    @After
    public void tearDown() {
        Globals.setAccessToken(null);
        if (backend != null) backend.stop();
    }

    @Test
    public void emptyCameraListShowsNoMoreRow() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.login("grid02", "123456");
        ShinyProjectActivity picker = Robolectric.buildActivity(ShinyProjectActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_camera_list);

        // Searching before an area is chosen shows the please-select-area toast, and the list
        // never gets an adapter.
        picker.findViewById(R.id.tv_search).performClick();
        assertEquals(picker.getString(R.string.please_select_area), TestSupport.latestToast());
        assertNull(list.getAdapter());

        picker.findViewById(R.id.tv_choose).performClick();
        // The chooser's result is handed back by hand, with the address name and code as extras,
        // as the address screen would return them.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_address_name", "贡井区").putExtra("extra_address_code", "510303000000"));
        ((MaterialSearchBar) picker.findViewById(R.id.sv_camera_source)).setText("大桥");
        picker.findViewById(R.id.tv_search).performClick();
        // The search answer arrives asynchronously, so the test polls until the first row uses the
        // no-more layout.
        TestSupport.waitUntil(() -> list.getAdapter().getItemViewType(0) == R.layout.list_item_no_more);
        // Exactly one item means no camera rows came back, only the no-more row.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}

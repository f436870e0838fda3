/*
 * Robolectric tests drive AddressPickerActivity and AddressPickerView against a local backend,
 * logged in as a user whose authorised areas decide which rows appear at each level.
 * EventUi.tapRow taps a row by its label, and each tap moves the picker one level down. Tapping a
 * street, or the confirm button at any level, finishes with the pick's name and code as result
 * extras. Each test assigns the backend field, and tearDown stops it, clears the global token and
 * resets RxJava hooks, so no login or plugin state reaches the next test.
 */
package com.evlerex.zhzz.report;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.event.EventUi;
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
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address picker walks the areas the server authorises, level by level, and returns the pick. */
@RunWith(RobolectricTestRunner.class)
public class AddressPickerActivityTest {
    private BackendServer backend;

    @After
    public void tearDown() {
        backend.stop();
        Globals.setAccessToken(null);
        // Removes any RxJava plugin hooks set during the test so they cannot affect later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void walksCityDistrictStreetAndReturnsThePick() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.login("leader", "123456"); // authorised for the whole city
        // setup() runs the activity through create, start and resume, so the top level is
        // requested before any row is tapped.
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class).setup().get();
        RecyclerView areas = picker.findViewById(R.id.rvList);

        EventUi.tapRow(areas, "自贡市");
        EventUi.tapRow(areas, "自流井区"); // districts of the city, from the server
        // Streets are the last level, so this tap finishes the activity without the confirm button
        // being pressed.
        EventUi.tapRow(areas, "东兴寺街道"); // streets of the district, from the server

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("东兴寺街道", result.getStringExtra("extra_address_name"));
        assertEquals("510302002000", result.getStringExtra("extra_address_code"));
    }

    @Test
    public void confirmReturnsTheAreaPickedLast() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.login("leader", "123456");
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class).setup().get();
        EventUi.tapRow(picker.findViewById(R.id.rvList), "自贡市");

        // Confirm returns whatever was tapped last, so after only the city tap the result is the
        // city's name and code.
        picker.findViewById(R.id.tv_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("自贡市", shadowOf(picker).getResultIntent().getStringExtra("extra_address_name"));
        assertEquals("510300000000", shadowOf(picker).getResultIntent().getStringExtra("extra_address_code"));
    }

    @Test
    public void streetsOfAnEarlierCityAreNotOfferedUnderTheNextOne() throws Exception {
        // Works on a parsed copy of the shared stub data so that one user's authorised areas can
        // be widened without touching the file the other tests read.
        JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend-data.json")
                .toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // the leader (first user) is authorised for 成都市 too
        db.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("authAreas").add("510100000000");
        File data = new File("target/areas-two-cities.json");
        Files.write(data.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
        // This backend serves the copy, in which the leader sees two cities at the top level.
        backend = TestSupport.startBackend(data);
        TestSupport.login("leader", "123456");
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class).setup().get();
        RecyclerView areas = picker.findViewById(R.id.rvList);
        TabLayout tabs = picker.findViewById(R.id.tlTabLayout);
        EventUi.tapRow(areas, "自贡市");
        EventUi.tapRow(areas, "自流井区");
        // Districts and streets arrive from the server asynchronously, so the test waits for the
        // tab to move to index 2, the street level after city at 0 and district at 1.
        TestSupport.waitUntil(() -> tabs.getSelectedTabPosition() == 2); // its streets

        // Going back to the city tab and picking another city must drop the street list loaded for
        // the first city.
        tabs.getTabAt(0).select();
        EventUi.tapRow(areas, "成都市");
        TestSupport.waitUntil(() -> tabs.getSelectedTabPosition() == 1);
        tabs.getTabAt(2).select(); // no district of 成都市 picked yet: no streets
        // Written as 0 + 1: no street rows remain, plus the one further item the adapter still
        // counts.
        assertEquals(0 + 1, areas.getAdapter().getItemCount());
    }

    @Test
    public void provincePickerKeepsEachLevelUnderItsTab() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.login("leader", "123456");
        // The view is hosted in a plain activity so it can be tested without
        // AddressPickerActivity; its top level is the province.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AddressPickerView picker = new AddressPickerView(host);
        host.setContentView(picker);
        RecyclerView areas = picker.findViewById(R.id.rvList);
        TabLayout tabs = picker.findViewById(R.id.tlTabLayout);
        TestSupport.waitUntil(() -> areas.getChildCount() == 1); // 四川省
        // From here on the backend's answers are kept in this list and only delivered when
        // sendHeld runs them, so the test decides when they arrive.
        List<Runnable> requests = TestSupport.holdRequests();
        EventUi.tapRow(areas, "四川省"); // its cities are asked for ...
        tabs.getTabAt(0).select(); // ... and the user goes back before they come
        TestSupport.sendHeld(requests);
        // The late answer for the cities must not replace the single province row shown under tab
        // 0.
        assertEquals(1, areas.getAdapter().getItemCount());

        // Swapping the content view detaches the picker and attaching it again re-shows it with
        // its tabs kept.
        host.setContentView(new View(host)); // the picker is closed and shown again
        host.setContentView(picker);
        tabs.getTabAt(1).select();
        TestSupport.sendHeld(requests);
        // Once the city tab is selected again and the held answer is delivered, the city level
        // shows both cities.
        assertEquals(2, areas.getAdapter().getItemCount()); // 成都市, 自贡市
    }
}

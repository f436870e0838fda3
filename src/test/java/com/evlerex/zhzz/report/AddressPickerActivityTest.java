package com.evlerex.zhzz.report;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.event.EventUi;
import com.evlerex.zhzz.utils.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: the address picker walks the areas the server authorises, level by level, and returns the pick. */
@RunWith(RobolectricTestRunner.class)
public class AddressPickerActivityTest {
    private BackendServer backend;

    @After
    public void tearDown() {
        backend.stop();
        Globals.setAccessToken(null);
    }

    @Test
    public void walksCityDistrictStreetAndReturnsThePick() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.login("leader", "123456"); // authorised for the whole city
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class).setup().get();
        RecyclerView areas = picker.findViewById(R.id.rvList);

        EventUi.tapRow(areas, "自贡市");
        EventUi.tapRow(areas, "自流井区"); // districts of the city, from the server
        EventUi.tapRow(areas, "东兴寺街道"); // streets of the district, from the server

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("东兴寺街道", result.getStringExtra("extra_address_name"));
        assertEquals("510302002000", result.getStringExtra("extra_address_code"));
    }
}

/*
 * Builds LegalMenuActivity, waits until its RecyclerView shows seven tiles, taps each tile's icon
 * and checks that the newest toast contains that tile's name. The seventh tile is the public
 * security law entry.
 */
package com.evlerex.zhzz.legal;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The legal menu shows its seven tiles; a tap names the tile in a toast. */
@RunWith(RobolectricTestRunner.class)
public class LegalMenuActivityTest {

    @Test
    public void eachTileNamesItselfWhenTapped() throws Exception {
        LegalMenuActivity menu = Robolectric.buildActivity(LegalMenuActivity.class).setup().get();
        RecyclerView tiles = menu.findViewById(R.id.rv_legal);
        // The tiles only appear once the list has laid out, and the loop below needs all seven
        // attached as children at once.
        TestSupport.waitUntil(() -> tiles.getChildCount() == 7);
        for (int i = 0; i < 7; i++) {
            String name = ((TextView) tiles.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString();
            tiles.getChildAt(i).findViewById(R.id.tv_app_icon).performClick();
            // An empty name is rejected because any toast contains the empty string; the name
            // serves as the failure message to show which tile failed.
            assertTrue(name, !name.isEmpty() && TestSupport.latestToast().contains(name));
        }
        assertEquals(menu.getString(R.string.legal_law_public_security),
                ((TextView) tiles.getChildAt(6).findViewById(R.id.tv_app_name)).getText().toString());
    }
}

/*
 * Tests the system settings screen with no backend. The first test turns off the notification
 * switch, checks that the choice is stored in preferences, and confirms that a new instance of the
 * screen shows it off; the same instance then opens the change-password and H5 test screens from
 * their rows. The second test fills the cache folder with 2048 bytes, then expects the clean row
 * to report 2.00KB freed and delete the file, and a second clean to report nothing to free.
 */
package com.evlerex.zhzz.setting;

import android.support.v7.widget.SwitchCompat;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.h5.H5TestActivity;
import com.evlerex.zhzz.login.ModifyPassActivity;
import com.evlerex.zhzz.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The system settings screen (VPN row: VpnSettingActivityTest; logout row: SystemSettingLogoutTest). */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {

    @Test
    public void notificationSwitchIsKeptAndRowsOpenTheirScreens() throws Exception {
        ActivityController<SystemSettingActivity> controller = Robolectric.buildActivity(SystemSettingActivity.class).setup();
        SwitchCompat notification = controller.get().findViewById(R.id.sc_notification);
        // The switch starts on, since notifications are enabled by default.
        assertTrue(notification.isChecked());
        notification.performClick();
        assertFalse(SharePreferenceUtil.isNotificationEnabled(TestSupport.app()));
        controller.pause().stop().destroy();

        // A new instance must read the stored choice back, so the switch shows off.
        controller = Robolectric.buildActivity(SystemSettingActivity.class).setup();
        assertFalse(((SwitchCompat) controller.get().findViewById(R.id.sc_notification)).isChecked());
        controller.get().findViewById(R.id.rl_modify_pass).performClick();
        TestSupport.nextStartedActivity(ModifyPassActivity.class);
        controller.get().findViewById(R.id.fl_h5_test_layout).performClick();
        TestSupport.nextStartedActivity(H5TestActivity.class);
        controller.pause().stop().destroy();
    }

    @Test
    public void cleanCacheFreesTheCacheFolders() throws Exception {
        // A nested file under the cache directory checks that cleaning reaches subfolders.
        File cached = new File(TestSupport.app().getCacheDir(), "page/old.bin");
        assertTrue(cached.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        ActivityController<SystemSettingActivity> controller = Robolectric.buildActivity(SystemSettingActivity.class).setup();

        controller.get().findViewById(R.id.rl_clean_cache).performClick();
        // The freed size is shown in KB with two decimals: 2048 bytes / 1024 = "2.00KB".
        assertEquals(controller.get().getString(R.string.clean_free_space, "2.00KB"), TestSupport.latestToast());
        assertFalse(cached.exists());
        controller.get().findViewById(R.id.rl_clean_cache).performClick();
        // With the cache already empty, a second clean shows the nothing-to-clean message instead
        // of a size.
        assertEquals(controller.get().getString(R.string.clean_no_need), TestSupport.latestToast());
        controller.pause().stop().destroy();
    }
}

/*
 * Logs in as grid03, stores that login name and opens ModifyPassActivity from the system settings.
 * Four invalid forms are each refused with their own toast while the screen stays open, then a
 * valid change finishes the screen with a success toast. A second screen retries with the old
 * password, which the server now refuses with its own message. tearDown clears the token and stops
 * the backend.
 */
package com.evlerex.zhzz.login;

import android.widget.EditText;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.setting.SystemSettingActivity;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changing the password from the system settings. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPassActivityTest {
    /**
     * Assigned at the start of the test; tearDown stops it without a null check.
     */
    private BackendServer backend;

    @After
    public void tearDown() {
        Globals.setAccessToken(null);
        backend.stop();
    }

    /**
     * Fills old, new and confirm fields, then taps confirm.
     */
    private static void submit(ModifyPassActivity screen, String old, String next, String confirm) {
        ((EditText) screen.findViewById(R.id.et_old_pass)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pass)).setText(next);
        ((EditText) screen.findViewById(R.id.et_confirm_pass)).setText(confirm);
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void validatesThenChangesThePasswordOnTheServer() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.login("grid03", "123456");
        SharePreferenceUtil.setLoginName(TestSupport.app(), "grid03");
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_modify_pass).performClick();
        ModifyPassActivity screen = TestSupport.openNext(ModifyPassActivity.class);

        // Local checks in turn: an empty new password, "abc" too short, a confirmation that
        // differs in its last letter, and a new password equal to the old one.
        submit(screen, "123456", "", "");
        assertEquals(screen.getString(R.string.toast_empty_password), TestSupport.latestToast());
        submit(screen, "123456", "abc", "abc");
        assertEquals(screen.getString(R.string.toast_password_too_short), TestSupport.latestToast());
        submit(screen, "123456", "abcdef", "abcdeg");
        assertEquals(screen.getString(R.string.toast_password_not_right), TestSupport.latestToast());
        submit(screen, "123456", "123456", "123456");
        assertEquals(screen.getString(R.string.toast_no_same_password), TestSupport.latestToast());
        assertFalse(screen.isFinishing());

        submit(screen, "123456", "abcdef", "abcdef");
        // The change is sent to the server, so the test waits for the screen to finish.
        TestSupport.waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.modify_password_success), TestSupport.latestToast());

        // The server now holds the new password: the old one is refused with the server's message.
        ModifyPassActivity again = Robolectric.buildActivity(ModifyPassActivity.class).setup().get();
        // After the change to "abcdef", "123456" no longer matches, so the refusal comes from the
        // server and the screen stays open.
        submit(again, "123456", "ghijkl", "ghijkl");
        TestSupport.waitUntil(() -> "原密码错误".equals(TestSupport.latestToast()));
        assertFalse(again.isFinishing());
    }
}

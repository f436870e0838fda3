/*
 * Three tests drive LoginActivity against the stub backend. The first saves a server address
 * through SettingActivity, logs in, and checks that the service and MainActivity start, that the
 * token is cached in ACache and Globals, that the H5 base URL points at the saved server, and that
 * the next login screen is prefilled. The second checks that an empty password is refused on the
 * spot and a wrong one with the server's message. The third logs in beforehand so the server holds
 * a session, then confirms the takeover dialog and checks for a new token.
 */
package com.evlerex.zhzz.login;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.main.MainActivity;
import com.evlerex.zhzz.service.ZHZZService;
import com.evlerex.zhzz.setting.SettingActivity;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server settings and log in, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Null until a test starts a backend, hence the check in tearDown.
     */
    private BackendServer backend;

    @After
    public void tearDown() {
        Globals.setAccessToken(null);
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Fills both fields and taps login; the result arrives later, so callers wait on it when a
     * server answer is expected.
     */
    private static void type(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void savedServerIsUsedByLoginAndPrefilledNextTime() throws Exception {
        // Started straight from the stub data file, and the port read back from getPort is what
        // gets typed into the settings.
        backend = BackendServer.start(0, new File("stubs/backend-data.json"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_settings).performClick();
        SettingActivity setting = TestSupport.openNext(SettingActivity.class);
        ((EditText) setting.findViewById(R.id.et_server_address)).setText("127.0.0.1");
        ((EditText) setting.findViewById(R.id.et_server_port)).setText(String.valueOf(backend.getPort()));
        setting.findViewById(R.id.btn_save_server).performClick();
        // Saving the server closes the settings screen.
        assertTrue(setting.isFinishing());

        // The login screen was built before the server was saved, yet its request must reach this
        // backend.
        type(login, "grid01", "123456");
        TestSupport.waitUntil(() -> login.isFinishing());
        // A successful login starts ZHZZService before MainActivity.
        assertEquals(ZHZZService.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
        TestSupport.nextStartedActivity(MainActivity.class);
        AccessToken cached = (AccessToken) ACache.get(TestSupport.app()).getAsObject("access_token");
        // u1003 is the uuid grid01 has in the stub data.
        assertEquals("u1003", cached.getUuid());
        assertEquals(cached.getAccess_token(), Globals.getAccessToken().getAccess_token());
        // BASE_URL doubles as the failure message, showing which address it held.
        assertTrue(H5Urls.BASE_URL, H5Urls.BASE_URL.startsWith("http://127.0.0.1:" + backend.getPort() + "/"));

        // A fresh login screen shows the account and password of the last successful login.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("grid01", ((EditText) next.findViewById(R.id.et_account)).getText().toString());
        assertEquals("123456", ((EditText) next.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() throws Exception {
        backend = TestSupport.startBackend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "grid01", "");
        // The empty field is refused on the spot: the toast is checked with no wait.
        assertEquals(login.getString(R.string.toast_empty_account), TestSupport.latestToast());
        type(login, "grid01", "654321");
        // A wrong password needs the server's answer, so the test waits for the server's message,
        // and the screen stays open.
        TestSupport.waitUntil(() -> "用户名或密码错误".equals(TestSupport.latestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void alreadyLoggedInElsewhereAsksThenTakesTheSessionOver() throws Exception {
        backend = TestSupport.startBackend();
        // This earlier session makes the server report the account as already logged in.
        AccessToken other = TestSupport.login("grid01", "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "grid01", "123456");
        // The login request answers asynchronously, so the test waits for the dialog to appear.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.dialog_already_login),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming takes the session over: the new cached token differs from the earlier one,
        // carries a refresh token and matches the global one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.nextStartedActivity(MainActivity.class);
        AccessToken cached = (AccessToken) ACache.get(TestSupport.app()).getAsObject("access_token");
        assertNotNull(cached.getRefresh_token());
        assertNotEquals(other.getAccess_token(), cached.getAccess_token());
        assertEquals(cached.getAccess_token(), Globals.getAccessToken().getAccess_token());
    }
}

/*
 * Logs in as board against a backend stub, opens the system settings screen and taps its logout
 * row. The test then checks the app side: the login screen is started, the settings screen
 * finishes, the background service is stopped, and the token is cleared from memory and from the
 * cache. It checks the server side by calling the server-config query with the old token and
 * expecting HTTP 401.
 */
package com.evlerex.zhzz.setting;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.ServerConfig;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.login.LoginActivity;
import com.evlerex.zhzz.service.ZHZZService;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.Globals;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The logout row of the system settings: the session ends on the server and in the app. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingLogoutTest {
    private BackendServer backend;

    @After
    public void tearDown() {
        Globals.setAccessToken(null);
        backend.stop();
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        // The backend is started inside the test, so tearDown's stop depends on this having
        // succeeded.
        backend = TestSupport.startBackend();
        AccessToken token = TestSupport.login("board", "123456");
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_logout).performClick();
        TestSupport.nextStartedActivity(LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertEquals(ZHZZService.class.getName(),
                shadowOf(TestSupport.app()).getNextStoppedService().getComponent().getClassName());
        assertNull(Globals.getAccessToken());
        assertNull(ACache.get(TestSupport.app()).getAsObject("access_token"));

        final Throwable[] answer = new Throwable[1];
        CHDZService.getInstance().queryServerConfig(token.getAccess_token(),
                new CHDZService.onRequestCallback<ServerConfig>() {
                    @Override
                    public void onError(Throwable e) {
                        answer[0] = e;
                    }

                    @Override
                    public void onSuccess(ServerConfig config) {
                        // A success means the server still accepts the token; putting an
                        // AssertionError here makes the cast below fail the test.
                        answer[0] = new AssertionError("token still accepted");
                    }
                });
        TestSupport.waitUntil(() -> answer[0] != null);
        // Only an HTTP error with code 401 passes, which shows the server ended the session.
        assertEquals(401, ((HttpException) answer[0]).code());
    }
}

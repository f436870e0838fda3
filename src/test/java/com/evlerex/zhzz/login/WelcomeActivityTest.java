/*
 * Drives WelcomeActivity under Robolectric and checks where the launch goes. With no usable token
 * it goes to LoginActivity. When the backend accepts the cached token it goes to MainActivity and
 * starts ZHZZService. It moves on past the VPN step whether or not the VPN starts, and it finishes
 * the activity when permissions are denied. Tests that need the backend start it through
 * TestSupport and keep it in a field so tearDown can stop it. tearDown also clears the token and
 * server config held in Globals.
 */
package com.evlerex.zhzz.login;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.main.MainActivity;
import com.evlerex.zhzz.service.ZHZZService;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.PermissionUtil;
import com.torbezo.vpn.logic.CharonVpnService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts at its launcher activity and goes on by the cached token. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Null in tests that never start the backend, which is why tearDown checks it before stopping.
     */
    private BackendServer backend;

    @After
    public void tearDown() {
        // Globals is reached through static calls, so values set here would outlive this test
        // instance and make a later test start as logged in.
        Globals.setAccessToken(null);
        Globals.setServerConfig(null);
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void withoutCachedTokenOpensLogin() throws Exception {
        TestSupport.grantAllPermissions();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.nextStartedActivity(LoginActivity.class);
    }

    @Test
    public void acceptedTokenStartsServiceAndMain() throws Exception {
        backend = TestSupport.startBackend();
        AccessToken token = TestSupport.login("grid02", "123456");
        // Clearing the in-memory token leaves WelcomeActivity only the cached one. The token found
        // in Globals afterwards must therefore have been restored by the start.
        Globals.setAccessToken(null);
        TestSupport.grantAllPermissions();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.nextStartedActivity(MainActivity.class);
        assertEquals(ZHZZService.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(token.getAccess_token(), Globals.getAccessToken().getAccess_token());
        // The server config was null before the start, so this value shows the start fetched and
        // stored it.
        assertEquals("127.0.0.1:1883", Globals.getServerConfig().getMqttConnect());
    }

    @Test
    public void refusedTokenIsRemovedAndOpensLogin() throws Exception {
        backend = TestSupport.startBackend();
        AccessToken token = TestSupport.login("grid02", "123456");
        // The token keeps its other fields but carries an access token the backend does not know,
        // so the server refuses it.
        token.setAccess_token("unknown");
        // Stored under the key WelcomeActivity reads, this becomes the cached token for the start.
        ACache.get(TestSupport.app()).put("access_token", token);
        TestSupport.grantAllPermissions();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.nextStartedActivity(LoginActivity.class);
        assertEquals(TestSupport.app().getString(R.string.toast_token_expired), TestSupport.latestToast());
        assertNull(ACache.get(TestSupport.app()).getAsObject("access_token"));
        // Unlike the accepted case, a refused token starts no service.
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
    }

    @Test
    public void enabledVpnConnectsBeforeTheTokenCheck() throws Exception {
        enableVpn("127.0.0.1:4433", "vpnpass");
        TestSupport.grantAllPermissions();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The VPN service is the first service the start asks for, before any token is checked.
        Intent vpn = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(CharonVpnService.class.getName(), vpn.getComponent().getClassName());
        // No VPN state within 5 s: the start goes on without it.
        TestSupport.nextStartedActivity(LoginActivity.class);
    }

    @Test
    public void enabledVpnThatCannotStartStillGoesOn() throws Exception {
        // Both cases keep the VPN enabled but make it unable to start; each launch must still end
        // at LoginActivity.
        enableVpn("127.0.0.1:4433", ""); // a setting left empty
        TestSupport.grantAllPermissions();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.nextStartedActivity(LoginActivity.class);

        enableVpn("127.0.0.1:", "vpnpass"); // the VPN manager refuses the address
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.nextStartedActivity(LoginActivity.class);
        // Neither of the two starts queued a VPN service.
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
    }

    /** The VPN settings as VpnSettingActivity saves them, auto-connect on, mode CS. */
    private static void enableVpn(String address, String password) {
        ACache cache = ACache.get(TestSupport.app());
        cache.put("enable_vpn", "true");
        cache.put("vpn_address", address);
        cache.put("vpn_account", "vpnuser");
        cache.put("vpn_pass", password);
        // "0" is mode CS, and enable_vpn is stored as the string "true".
        cache.put("vpn_mode", "0");
    }

    @Test
    public void deniedPermissionsEndTheStart() throws Exception {
        // No permissions are granted here, so setup leaves the activity waiting on its permission
        // request.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        // One PERMISSION_DENIED for each requested permission, in the same order, as a full
        // refusal would report.
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The result is fed back under the request code the activity asked with.
        welcome.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, asked, denied);
        assertEquals(TestSupport.app().getString(R.string.permission_request), TestSupport.latestToast());
        assertTrue(welcome.isFinishing());
        shadowOf(TestSupport.app()).getNextStartedActivity(); // the system's permission dialog
        // With the dialog's entry drained, nothing else was started: after denial the start goes
        // neither to login nor to main.
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }
}

/*
 * Robolectric tests for the VPN settings screen. Each test fills the address, account and password
 * fields, then works the switch, the mode dialog and the consent result. It reads the start
 * request for CharonVpnService from the shadow application and checks its extras. The tunnel's
 * native side does not run here, so nativeReports calls VSGService's private static stateNotify by
 * reflection to feed it states, and the tests check how the switch and toasts follow those states.
 * All tests share the controller field, which tearDown destroys before reporting a disabled state.
 */
package com.evlerex.zhzz.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.login.LoginActivity;
import com.evlerex.zhzz.login.WelcomeActivity;
import com.evlerex.zhzz.utils.ACache;
import com.torbezo.vpn.logic.CharonVpnService;
import com.torbezo.vpn.logic.VSGService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VPN settings, kept in ACache; the switch drives VpnManager → VSGService to the native edge, CharonVpnService. */
@RunWith(RobolectricTestRunner.class)
public class VpnSettingActivityTest {
    /**
     * The screen under test. reopen replaces it, and tearDown destroys whichever one is current,
     * so a test that destroys it by hand must set it to null.
     */
    private ActivityController<VpnSettingActivity> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Only a controller that is still live is torn down. The auto-connect test nulls its
            // own so it is not destroyed twice.
            controller.pause().stop().destroy();
        }
        // Every test, passed or failed, ends by sending STATE_DISABLED through VSGService's static
        // notify path, whatever state the test left behind.
        nativeReports(VSGService.AuthState.STATE_DISABLED);
    }

    @Test
    public void switchOnAsksConsentStartsTunnelServiceAndSwitchOffLogsOut() throws Exception {
        // The screen is reached from the system settings row, so the launch intent that row sends
        // is the one used to build the controller.
        ActivityController<SystemSettingActivity> settings = Robolectric.buildActivity(SystemSettingActivity.class).setup();
        settings.get().findViewById(R.id.fl_vpn_layout).performClick();
        controller = Robolectric.buildActivity(VpnSettingActivity.class,
                TestSupport.nextStartedActivity(VpnSettingActivity.class)).setup();
        fill("127.0.0.1:4433", "vpnuser", "vpnpass");
        // A non-null prepare result makes VpnService.prepare report that consent is needed. The
        // screen therefore starts that intent for a result instead of the service.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));

        vpnSwitch().performClick(); // mode NC (the default) needs the user's consent first
        Intent consent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("android.net.vpn.CONSENT", consent.getAction());
        // No service starts before the consent result is handed back.
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
        shadowOf(controller.get()).receiveResult(consent, Activity.RESULT_OK, null);

        Bundle profile = startedTunnelService();
        assertEquals(VSGService.AccessMode.MODENC, profile.getString("vsg_mode"));
        assertEquals("127.0.0.1", profile.getString("vsg_gateway"));
        assertEquals("4433", profile.getString("vsg_port"));
        assertEquals("vpnuser", profile.getString("vsg_username"));
        assertEquals("vpnpass", profile.getString("vsg_password"));
        assertTrue(profile.getString("keysdklogpath").endsWith("/log/vsgsdk.log"));

        // The connect toast and the checked switch both depend on the reported state, not on the
        // click.
        nativeReports(VSGService.AuthState.STATE_CONNECTED);
        assertEquals("VPN已连接", TestSupport.latestToast());
        assertTrue(vpnSwitch().isChecked());
        // The status label on the settings screen is read again only on resume, so the screen is
        // paused and resumed before checking it.
        settings.pause().resume();
        assertEquals(settings.get().getString(R.string.setting_vpn_enabled),
                ((TextView) settings.get().findViewById(R.id.tv_vpn_status)).getText().toString());
        settings.pause().stop().destroy();

        // Switching off starts the tunnel service again with vsg_user_logout_flag set to "true",
        // rather than stopping it.
        vpnSwitch().performClick();
        assertEquals("true", startedTunnelService().getString("vsg_user_logout_flag"));
        // The switch is checked as off only after the disabled state has been reported.
        nativeReports(VSGService.AuthState.STATE_DISABLED);
        assertFalse(vpnSwitch().isChecked());

        // A fresh screen shows the values kept in ACache, and the mode label shows NC because NC
        // is the default.
        reopen();
        assertEquals("127.0.0.1:4433", text(R.id.et_vpn_url));
        assertEquals("vpnuser", text(R.id.et_vpn_account));
        assertEquals("vpnpass", text(R.id.et_vpn_pass));
        assertEquals("NC模式", text(R.id.tv_select_vpn_mode));
    }

    @Test
    public void emptyFieldToastsAndChosenModeIsSavedShownAgainAndUsed() throws Exception {
        controller = Robolectric.buildActivity(VpnSettingActivity.class).setup();
        // With the password empty, the click only toasts the wrong-parameter message, turns the
        // switch back off and starts nothing.
        fill("vpn.gateway.test", "vpnuser", "");
        vpnSwitch().performClick();
        assertEquals(controller.get().getString(R.string.setting_vpn_wrong_param), TestSupport.latestToast());
        assertFalse(vpnSwitch().isChecked());
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());

        fill("vpn.gateway.test", "vpnuser", "vpnpass");
        controller.get().findViewById(R.id.tv_select_vpn_mode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(0); // CS: no system VPN, no consent
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The mode label is polled because it can change after the positive click returns.
        TestSupport.waitUntil(() -> "CS模式".equals(text(R.id.tv_select_vpn_mode)));

        // The chosen mode survives a new screen. Started in CS, the gateway "vpn.gateway.test" has
        // no port, and vsg_port comes out as "443".
        reopen();
        assertEquals("CS模式", text(R.id.tv_select_vpn_mode));
        vpnSwitch().performClick();
        Bundle profile = startedTunnelService();
        assertEquals(VSGService.AccessMode.MODECS, profile.getString("vsg_mode"));
        assertEquals("443", profile.getString("vsg_port"));
    }

    @Test
    public void switchGoesOffWhenTheVpnIsNotStarted() throws Exception {
        controller = Robolectric.buildActivity(VpnSettingActivity.class).setup();
        fill("127.0.0.1:", "vpnuser", "vpnpass"); // port left out: the VPN manager refuses the address
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        vpnSwitch().performClick(); // mode NC: the user declines the consent
        Intent consent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // A declined consent leaves the switch off and starts no service.
        shadowOf(controller.get()).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertFalse(vpnSwitch().isChecked());

        vpnSwitch().performClick(); // accepted this time
        consent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Consent is accepted, but the address is refused: the switch goes off, the waiting dialog
        // is gone and the wrong-parameter toast appears.
        shadowOf(controller.get()).receiveResult(consent, Activity.RESULT_OK, null);
        assertFalse(vpnSwitch().isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog
        assertEquals(controller.get().getString(R.string.setting_vpn_wrong_param), TestSupport.latestToast());

        controller.get().findViewById(R.id.tv_select_vpn_mode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In CS mode the same refused address is handled with no consent step. The switch goes
        // off, no dialog stays showing, and no service is started.
        shadowOf(dialog.getListView()).performItemClick(0); // CS: started without consent
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        vpnSwitch().performClick();
        assertFalse(vpnSwitch().isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
    }

    @Test
    public void launchAutoConnectsTheSavedVpnThenGoesOn() throws Exception {
        controller = Robolectric.buildActivity(VpnSettingActivity.class).setup();
        fill("127.0.0.1:4433", "vpnuser", "vpnpass");
        // Destroying the first screen is what keeps the fields, with mode NC.
        controller.pause().stop().destroy(); // saved, with mode NC
        // Set to null so tearDown does not destroy this controller a second time.
        controller = null;
        // The stored "enable_vpn" flag is what makes WelcomeActivity start the saved tunnel at
        // launch.
        ACache.get(TestSupport.app()).put("enable_vpn", "true");
        TestSupport.grantAllPermissions();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();

        // The start request still carries the saved NC mode.
        Bundle profile = startedTunnelService();
        assertEquals(VSGService.AccessMode.MODENC, profile.getString("vsg_mode"));
        nativeReports(VSGService.AuthState.STATE_CONNECTED);
        // The connected report lets the launch continue, and nextStartedActivity checks that the
        // login screen comes next.
        TestSupport.nextStartedActivity(LoginActivity.class); // connected → token check → no token → login
        welcome.destroy();
    }

    @Test
    public void quickStatesReachListenersEachInTurn() throws Exception {
        List<Integer> seen = new ArrayList<>();
        // The listener records each state in the order it gets them.
        VSGService.StateListener listener = (state, sendSmsTime) -> seen.add(state);
        VSGService.registerListener(listener);
        // Two states are sent back to back, and both must arrive in that order, neither dropped
        // nor merged.
        nativeReports(VSGService.AuthState.STATE_CONNECTING, VSGService.AuthState.STATE_CONNECTED);
        VSGService.unregisterListener(listener);
        assertEquals(Arrays.asList(VSGService.AuthState.STATE_CONNECTING, VSGService.AuthState.STATE_CONNECTED), seen);
    }

    /**
     * Writes straight into the three EditTexts of the current screen. The screen reads them when
     * the switch is clicked.
     */
    private void fill(String address, String account, String password) {
        ((EditText) controller.get().findViewById(R.id.et_vpn_url)).setText(address);
        ((EditText) controller.get().findViewById(R.id.et_vpn_account)).setText(account);
        ((EditText) controller.get().findViewById(R.id.et_vpn_pass)).setText(password);
    }

    /**
     * Destroys the screen and builds a new one, so the fields show what was stored, not what the
     * old views still held.
     */
    private void reopen() {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(VpnSettingActivity.class).setup();
    }

    /**
     * The switch on the current screen. Its checked state is what the tests assert after each
     * click or report.
     */
    private SwitchCompat vpnSwitch() {
        return controller.get().findViewById(R.id.sc_vpn);
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started service from the application shadow and asserts it is
     * CharonVpnService, so each call uses up one start, in the order the starts happened.
     */
    private static Bundle startedTunnelService() {
        Intent started = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(CharonVpnService.class.getName(), started.getComponent().getClassName());
        return started.getExtras();
    }

    /** What CharonVpnService's native side (can't load here) reports: setState → VSGService.stateNotify. */
    private static void nativeReports(int... states) throws Exception {
        // stateNotify is private and static, so it is made accessible and invoked with a null
        // receiver. The second argument, 0, is the value listeners receive as sendSmsTime.
        Method notify = VSGService.class.getDeclaredMethod("stateNotify", int.class, int.class);
        notify.setAccessible(true);
        for (int state : states) {
            notify.invoke(null, state, 0);
        }
        TestSupport.waitUntil(() -> true);
    }
}

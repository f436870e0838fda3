/*
 * Builds a logged-in app session in the constructor, in a fixed order: broker, backend,
 * permissions, login and cached login name. WelcomeActivity then runs, the constructor consumes
 * its MainActivity start, runs the started ZHZZService and waits until the SDK login manager
 * reports a login. Activities made through open or build are recorded so that close can destroy
 * them before it stops the service and backend and clears static state. Static helpers find a view
 * by its shown text, click its nearest clickable ancestor, and create a conference as the leader
 * account through CHDZService.
 */
package com.evlerex.zhzz.conference;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.login.WelcomeActivity;
import com.evlerex.zhzz.main.MainActivity;
import com.evlerex.zhzz.service.ZHZZService;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.SharePreferenceUtil;
import com.huawei.opensdk.loginmgr.LoginMgr;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

import static com.evlerex.zhzz.TestSupport.app;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in session as the app starts it: WelcomeActivity with the cached token registers the conference SDK
 * callbacks and starts ZHZZService, whose ESdkBLL logs in to the SDK stand-in and connects MQTT.
 */
final class ConfSession {
    /**
     * Package-visible so tests in this package can reach the backend of the session.
     */
    final BackendServer backend;
    private final ServiceController<ZHZZService> service;
    /**
     * Every activity built through build, destroyed by close in the order it was built.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    ConfSession(String account, File data) throws Exception {
        // The broker is made ready first, since the service started below connects to it.
        TestSupport.ensureBroker();
        // A null data file means the default seed data.
        backend = data == null ? TestSupport.startBackend() : TestSupport.startBackend(data);
        // Granted before WelcomeActivity runs, so its checks find every requested permission
        // already granted.
        TestSupport.grantAllPermissions();
        TestSupport.login(account, "123456");
        SharePreferenceUtil.setLoginName(app(), account);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // MainActivity's intent is only consumed and checked, never built; the service intent is
        // read from its own queue.
        TestSupport.nextStartedActivity(MainActivity.class);
        Intent started = shadowOf(app()).getNextStartedService();
        assertNotNull(started);
        // Runs the service as the system would: create, then one start command with flags 0 and
        // start id 1.
        service = Robolectric.buildService(ZHZZService.class, started).create().startCommand(0, 1);
        TestSupport.waitUntil(() -> LoginMgr.getInstance().isLogin());
    }

    /** Opens the next activity the app starts, as the system would, and keeps it to be closed at the end. */
    <T extends Activity> T open(Class<T> cls) throws Exception {
        return build(cls, TestSupport.nextStartedActivity(cls));
    }

    <T extends Activity> T build(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, resume and visible; a null intent leaves
        // Robolectric to supply a default one.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Screens go first, then the service and backend, then the static state, so that nothing left
     * from this session reaches the next test.
     */
    void close() {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        service.destroy();
        backend.stop();
        Globals.setAccessToken(null);
        Globals.setServerConfig(null);
        ACache.get(app()).remove("access_token");
        // mConfId is static on ConfListActivity and would otherwise keep the last joined
        // conference for the next test.
        ConfListActivity.mConfId = null;
    }

    /** The leader creates a conference on the conference server through the app's own call; returns the reply. */
    static String createAsLeader(String membersJson) throws Exception {
        // One-element arrays let the callbacks write results that the waiting code reads.
        AccessToken[] leader = new AccessToken[1];
        String[] created = new String[1];
        CHDZService.getInstance().login("leader", "123456", "mpsApp", "leader-device", new CHDZService.onLoginCallback() {
            @Override
            public void onSuccess(AccessToken token) {
                leader[0] = token;
                // The conference is created only once the leader's login succeeds, from inside
                // that callback, with a 20-minute duration and the members JSON spliced into the
                // body as given.
                CHDZService.getInstance().createConference(token.getAccess_token(), "{\"confName\":\"应急会商\","
                        + "\"duration\":20,\"members\":" + membersJson + "}", new CHDZService.onRequestCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                created[0] = data;
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the exception text becomes the reply, so the wait
                                // below still ends and the caller gets the text back.
                                created[0] = e.toString();
                            }
                        });
            }

            @Override
            public void onError(int code, String message) {
                created[0] = message;
            }
        });
        // If the login error message is null, created stays null and waitUntil fails after its
        // timeout.
        TestSupport.waitUntil(() -> created[0] != null);
        return created[0];
    }

    /** Taps the view showing text: the nearest view with a click listener, from the TextView up. */
    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        // Assumes some ancestor of the matched TextView has a click listener, since the climb has
        // no other stop.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View root, String text) {
        // Searches depth-first in child order and returns the first shown TextView whose text
        // equals the given string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

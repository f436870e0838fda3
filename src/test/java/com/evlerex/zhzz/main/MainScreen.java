/*
 * Shared steps for the main-screen tests. open starts the backend, grants permissions, logs the
 * account in with the test password and builds MainActivity. It keeps the server and the
 * controller in static fields, which close tears down and nulls. The other helpers find tabs,
 * pages, text and rows in the built view tree and check H5 launches. Each open must be followed by
 * close, because a second open replaces the fields without stopping the server already running.
 */
package com.evlerex.zhzz.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.h5.H5Activity;
import com.evlerex.zhzz.utils.Globals;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;

/** Steps of the main-screen tests: log in, open MainActivity, tap its tabs, find its pages and rows. */
final class MainScreen {
    /**
     * Package-visible so tests such as PluginTest and TaskListTest can set or clear them directly
     * and still rely on close.
     */
    static BackendServer server;
    static ActivityController<MainActivity> controller;

    private MainScreen() {
    }

    static MainActivity open(String account) throws Exception {
        server = TestSupport.startBackend();
        TestSupport.grantAllPermissions();
        TestSupport.login(account, "123456");
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views exist on return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    static void close() {
        if (controller != null) {
            controller.destroy();
        }
        if (server != null) {
            server.stop();
        }
        // Nulled so that a second close, or a close in a test that never opened, does nothing.
        controller = null;
        server = null;
        // Only the token is cleared in Globals; any other Globals state is left to each test.
        Globals.setAccessToken(null);
    }

    /**
     * The navigation bar's first child holds the tab views in tab order, so index 3 taps the
     * fourth tab.
     */
    static void tap(MainActivity activity, int tab) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.navigation_bar)).getChildAt(0)).getChildAt(tab)
                .performClick();
    }

    /** Taps a tab and waits until the list of its page shows rows; returns the page. */
    static View tab(MainActivity activity, int index, int list) throws Exception {
        tap(activity, index);
        View page = page(activity, index).getView();
        // Waits for at least one child in the given list, so rows are laid out before callers look
        // them up.
        TestSupport.waitUntil(() -> ((ViewGroup) page.findViewById(list)).getChildCount() > 0);
        return page;
    }

    static Fragment page(MainActivity activity, int index) {
        // The tag follows the android:switcher:<pager id>:<position> naming used by
        // FragmentPagerAdapter, so the page is found without going through the adapter.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view under root that shows exactly this text, or null. */
    static View withText(View root, String text) {
        // Searches depth first, the root before its children and the children in order, so the
        // first match found wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The loop condition also stops at views that are not groups, since they have no children
        // to search.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of a list that shows this text. */
    static View row(ViewGroup list, String text) {
        // Only rows currently laid out are children, so a row scrolled out of view is not found.
        // The h1200dp and h2000dp qualifiers on some test classes give the lists more height.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        // Fails the test and names the missing text, rather than returning null.
        throw new AssertionError("no row " + text);
    }

    /** The next started H5Activity, checked for its URL and title. */
    static Intent h5(String url, String title) throws Exception {
        Intent intent = TestSupport.nextStartedActivity(H5Activity.class);
        assertEquals(url, intent.getStringExtra("extra_web_url"));
        assertEquals(title, intent.getStringExtra("extra_title_bar"));
        return intent;
    }
}

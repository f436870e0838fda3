/*
 * Checks that a plugin apk is picked up in two ways. In the first, the apk sits in the plugin
 * directory at start, and Globals then reports it while MainActivity shows the grid role a plugin
 * first tab. In the second, MainActivity2 is given the apk through its file picker. Both tests
 * build a minimal apk with aapt, so that tool and the framework resource file at the fixed path
 * must exist on the machine running the tests. tearDown clears the plugin in Globals as well as
 * closing MainScreen.
 */
package com.evlerex.zhzz.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.login.WelcomeActivity;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import august.plugin.fragment.ProxyFragment;

import static com.evlerex.zhzz.main.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A plugin apk on storage becomes the grid role's first tab; MainActivity2 loads a picked apk. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    /**
     * The package name the built apk declares and the proxy fragment must receive.
     */
    private static final String PLUGIN = "com.tianque.cmm.app";

    @After
    public void tearDown() {
        close();
        // Resets the plugin held in Globals so it does not carry into other tests.
        Globals.initPlugin(null, null);
    }

    /** A plugin apk (a manifest only) built by aapt. */
    private static File pluginApk(File dir) throws Exception {
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" "
                + "package=\"" + PLUGIN + "\"/>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, "plugin.apk");
        // Exit code 0 means aapt wrote the apk; -I links against the framework resources so the
        // android namespace in the manifest resolves.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).start().waitFor());
        return apk;
    }

    /** The proxy is given the plugin; the stand-in can't run a foreign apk's code and says so. */
    private static void showsPlugin(Fragment proxy) {
        assertTrue(proxy instanceof ProxyFragment);
        // The proxy's arguments carry both the plugin's package name and its class name.
        assertEquals(PLUGIN, proxy.getArguments().getString("extra_plugin_package_name"));
        // The text shown in place of the plugin fragment names the class taken from the same
        // arguments.
        assertNotNull(withText(proxy.getView(), "Plugin fragment not available: "
                + proxy.getArguments().getString("extra_plugin_class_name")));
    }

    @Test
    public void pluginOnStorageIsTheGridFirstTab() throws Exception {
        // MainScreen's fields are set directly, so the close in tearDown stops this server and
        // destroys the activity.
        server = TestSupport.startBackend();
        TestSupport.grantAllPermissions();
        TestSupport.login("grid01", "123456");
        // Placed before WelcomeActivity starts, so the start can find it in the plugin directory.
        pluginApk(new File(StorageUtils.getPluginDir()));

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // MainActivity is built from the very intent WelcomeActivity started, so whatever extras
        // it passed are kept.
        controller = Robolectric.buildActivity(MainActivity.class, TestSupport.nextStartedActivity(MainActivity.class))
                .setup();
        MainActivity main = controller.get();
        assertEquals(PLUGIN, Globals.getPluginApk().packageInfo.packageName);
        assertNotNull(withText(main.findViewById(R.id.navigation_bar), main.getString(R.string.nav_net_e)));
        showsPlugin(page(main, 0));
    }

    @Test
    public void mainActivity2LoadsThePickedApk() throws Exception {
        TestSupport.grantAllPermissions();
        File apk = pluginApk(Files.createTempDirectory("picked").toFile());
        MainActivity2 screen = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The load button is found by its label text.
        withText(screen.getWindow().getDecorView(), screen.getString(R.string.label_load_plugin_fragment)).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // Returning a file URI as the picker's result makes the screen read the apk at that path.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(apk)));
        // Runs the fragment transaction the result queued, so the fragment can be looked up right
        // away.
        screen.getSupportFragmentManager().executePendingTransactions();
        showsPlugin(screen.getSupportFragmentManager().findFragmentById(R.id.plugin_fragment));

        // The manifest next to the apk is not an apk, so reading its package info fails and a
        // toast reports it.
        File other = new File(apk.getParentFile(), "AndroidManifest.xml");
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        assertEquals("读取apk信息失败", TestSupport.latestToast());
    }
}

package com.evlerex.zhzz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.ServerConfig;
import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.SharePreferenceUtil;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the backend stand-in, the broker, waiting for the app, following its screens. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh backend stand-in (seeded state) on a free port; the app's server settings point at it. */
    public static BackendServer startBackend() throws Exception {
        return startBackend(new File("stubs/backend-data.json"));
    }

    /** The same, seeded from another data file. */
    public static BackendServer startBackend(File data) throws Exception {
        resetFileProvider();
        BackendServer server = BackendServer.start(0, data);
        String port = String.valueOf(server.getPort());
        SharePreferenceUtil.setServerAddress(app(), "127.0.0.1");
        SharePreferenceUtil.setServerPort(app(), port);
        RetrofitHelper.configServer("127.0.0.1", port, port, port);
        return server;
    }

    /** The server config names the video-platform stand-in on this port and its account. */
    public static void useVideoPlatform(int port) {
        Globals.setServerConfig(new Gson().fromJson("{\"videoPlatformConnect\":\"127.0.0.1:" + port
                + "\",\"videoPlatformAccount\":\"video\",\"videoPlatformPassword\":\"video123\"}", ServerConfig.class));
    }

    /** The MQTT broker on 127.0.0.1:1883 (Debian's mosquitto), started when it isn't running. */
    public static void ensureBroker() throws Exception {
        if (!portOpen(1883)) {
            new ProcessBuilder("/usr/sbin/mosquitto", "-p", "1883").redirectErrorStream(true)
                    .redirectOutput(new File("target/mosquitto.log")).start();
            long end = System.currentTimeMillis() + 10000;
            while (!portOpen(1883) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
    }

    private static boolean portOpen(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Grants every permission the manifest asks for, as a user would. */
    public static void grantAllPermissions() throws Exception {
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(),
                PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    /** Runs the main looper until the condition holds (background threads answer meanwhile). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the app starts and checks it is of the given class. */
    public static Intent nextStartedActivity(Class<? extends Activity> expected) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Opens the next started activity, which must be of the given class, as the system would. */
    public static <T extends Activity> T openNext(Class<T> expected) throws Exception {
        return Robolectric.buildActivity(expected, nextStartedActivity(expected)).setup().get();
    }

    /** FileProvider keeps its roots (under the external storage folder, new for each test) in a static cache: forget them. */
    private static void resetFileProvider() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The app's requests wait here, as on a slow network, until the test sends them with sendHeld.
     * RxJavaPlugins.reset() undoes it.
     */
    public static List<Runnable> holdRequests() {
        List<Runnable> held = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(held::add));
        return held;
    }

    /** Sends the held requests and lets their answers arrive. */
    public static void sendHeld(List<Runnable> held) {
        List<Runnable> now = new ArrayList<>(held);
        held.clear();
        now.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the app's answer callbacks throw from here on (on a device RxJava hands it to the thread, which ends
     * the app). RxJavaPlugins.reset() undoes it.
     */
    public static List<Throwable> crashes() {
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        return crashes;
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the app's own login call, leaving the token where LoginActivity leaves it. */
    public static AccessToken login(String account, String password) throws Exception {
        final AccessToken[] token = new AccessToken[1];
        final Object[] error = new Object[1];
        com.evlerex.CHDZService.getInstance().login(account, password, "mpsApp", "test-device",
                new com.evlerex.CHDZService.onLoginCallback() {
                    @Override
                    public void onSuccess(AccessToken accessToken) {
                        token[0] = accessToken;
                    }

                    @Override
                    public void onError(int code, String message) {
                        error[0] = code + " " + message;
                    }
                });
        waitUntil(() -> token[0] != null || error[0] != null);
        assertNotNull(String.valueOf(error[0]), token[0]);
        Globals.setAccessToken(token[0]);
        ACache.get(app()).put("access_token", token[0]);
        return token[0];
    }
}

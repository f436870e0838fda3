/*
 * Starts BackendServer on port 8765 with stubs/backend-data.json and VideoPlatformServer on port
 * 8766, then builds WelcomeActivity under Robolectric. A polling loop idles the main looper and
 * builds each activity and service the app asks to start. It prints and saves each screen through
 * show and collect. The loop ends once no new activity has started for the number of seconds in
 * -Dseconds (default 8), and then the servers are stopped.
 */
package com.evlerex.zhzz;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerex.zhzz.login.LoginActivity;
import com.evlerex.zhzz.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import stubs.backend.BackendServer;
import stubs.video.VideoPlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the backend, broker and video stand-ins on this machine, then the app from its
 * launcher activity under Robolectric, printing each screen it shows and saving it to target/screens/.
 * -Dlogin=ACCOUNT -Dpassword=PASSWORD types them into the login screen and taps the login button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * A path relative to the working directory in which the test runs.
     */
    private final File screens = new File("target/screens");
    /**
     * Counts the screens shown so far; it numbers the printed headers and the PNG file names.
     */
    private int shown;
    /**
     * Keeps one controller per service class, so a repeated start of the same class delivers a new
     * start command to the existing instance instead of creating another one.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        TestSupport.ensureBroker();
        BackendServer backend = BackendServer.start(8765, new File("stubs/backend-data.json"));
        VideoPlatformServer video = VideoPlatformServer.start(8766);
        screens.mkdirs();
        TestSupport.grantAllPermissions();
        Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Activity pending = current;
        // Reset each time a new activity is built, so the time limit counts from the last screen
        // change.
        long quietSince = System.currentTimeMillis();
        long seconds = Long.getLong("seconds", 8);
        while (System.currentTimeMillis() - quietSince < seconds * 1000) {
            // Runs the tasks posted to the main thread, so the app's handlers and callbacks
            // advance. The sleep at the end of each pass lets real time move on for the quietSince
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent, so each activity start is handled only
            // once.
            Intent next = shadowOf(TestSupport.app()).getNextStartedActivity();
            // For example, a splash screen that forwards after 1 s is printed just before its
            // successor is built, while a screen that stays open is printed after 2000 ms.
            if (pending != null && (next != null || System.currentTimeMillis() - quietSince > 2000)) {
                show(pending); // a screen is shown once it has settled or when it opens the next
                pending = null;
            }
            // Only one service intent is handled per pass; any others wait for later passes.
            Intent service = shadowOf(TestSupport.app()).getNextStartedService();
            if (service != null) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class);
                if (services.containsKey(cls)) { // a running service only gets the new start
                    // The arguments are the start flags (0) and the start id (1).
                    services.get(cls).withIntent(service).startCommand(0, 1);
                } else {
                    services.put(cls, Robolectric.buildService(cls, service).create().startCommand(0, 1));
                    System.out.println("== service started: " + cls.getName());
                }
            }
            if (next != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // The activity is built with the intent that started it, so the extras passed by
                // the previous screen reach it.
                current = pending = Robolectric.buildActivity(cls, next).setup().get();
                quietSince = System.currentTimeMillis();
                // Only LoginActivity is filled in, and only when -Dlogin is given; -Dpassword is
                // optional.
                if (current instanceof LoginActivity && System.getProperty("login") != null) {
                    ((EditText) current.findViewById(R.id.et_account)).setText(System.getProperty("login"));
                    ((EditText) current.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
                    current.findViewById(R.id.btn_login).performClick();
                }
            }
            Thread.sleep(20);
        }
        video.stop();
        backend.stop();
    }

    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A LinkedHashSet keeps the texts in the order first seen and drops repeated ones.
        Set<String> texts = new LinkedHashSet<>();
        collect(decor, texts);
        System.out.println("== screen " + (++shown) + ": " + activity.getClass().getName());
        System.out.println("   " + String.join(" | ", texts));
        // A decor view that has not been laid out has zero size; its texts are still printed, but
        // no image is saved.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // For example, the third screen shown by LoginActivity is saved as
            // "03-LoginActivity.png".
            File png = new File(screens, String.format("%02d-%s.png", shown, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + png);
        }
    }

    private static void collect(View view, Set<String> texts) {
        // A hidden view is skipped along with all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field falls back to its hint, so empty input fields still print their
            // labels.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

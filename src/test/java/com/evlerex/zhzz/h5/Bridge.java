package com.evlerex.zhzz.h5;

import android.os.Looper;
import android.webkit.WebView;

import com.evlerex.zhzz.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** A page's side of the bridge: calls jsInterface.invokeMethod and reads what the app loads into the page. */
public final class Bridge {
    private Bridge() {
    }

    /** The system web view the X5 view runs on here (no X5 core under Robolectric). */
    public static WebView system(X5WebView view) {
        return (WebView) view.getView();
    }

    /** Calls the method; the page's last loaded URL is cleared first, so answer() sees only what this call brings. */
    public static void call(X5WebView view, String method, String arg) throws Exception {
        system(view).loadUrl("about:blank");
        Object js = shadowOf(system(view)).getJavascriptInterface("jsInterface");
        js.getClass().getMethod("invokeMethod", String.class, String.class).invoke(js, method, arg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last URL loaded: the page, or an answer javascript:Local.newCall('name', status, 'data'). */
    public static String last(X5WebView view) {
        return shadowOf(system(view)).getLastLoadedUrl().replace("\\\"", "\"");
    }

    /** Waits for the answer to callback and returns it. */
    public static String answer(X5WebView view, String callback) throws Exception {
        TestSupport.waitUntil(() -> last(view).startsWith("javascript:Local.newCall('" + callback + "'"));
        return last(view);
    }

    public static File write(File file, String content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    /** The value of "key" in an answer's data. */
    public static String field(String answer, String key) {
        int start = answer.indexOf("\"" + key + "\":\"") + key.length() + 4;
        return answer.substring(start, answer.indexOf('"', start));
    }
}

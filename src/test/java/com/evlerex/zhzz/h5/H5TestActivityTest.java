package com.evlerex.zhzz.h5;

import android.widget.EditText;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.setting.SystemSettingActivity;
import com.evlerex.zhzz.utils.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;

import stubs.backend.BackendServer;

import static com.evlerex.zhzz.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings row opens the H5 test browser, which loads the typed URL with the same bridge. */
@RunWith(RobolectricTestRunner.class)
public class H5TestActivityTest {
    /**
     * Built from the intent the settings tap started; tearDown takes it down to destroy.
     */
    private ActivityController<H5TestActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Globals.setAccessToken(null);
    }

    @Test
    public void loadsTypedUrlWithTheBridge() throws Exception {
        BackendServer server = TestSupport.startBackend();
        try {
            TestSupport.grantAllPermissions();
            TestSupport.login("grid02", "123456");
            Robolectric.buildActivity(SystemSettingActivity.class).setup().get().findViewById(R.id.fl_h5_test_layout).performClick();
            // Reusing the started intent gives the screen the same extras the settings row sent.
            controller = Robolectric.buildActivity(H5TestActivity.class, TestSupport.nextStartedActivity(H5TestActivity.class)).setup();
            H5TestActivity activity = controller.get();
            X5WebView web = activity.findViewById(R.id.bridge_web_view);
            String url = "127.0.0.1:" + server.getPort() + "/mpsapp/#/workLog/workLogList";
            ((EditText) activity.findViewById(R.id.et_enter_url)).setText(url);
            activity.findViewById(R.id.tv_load).performClick();
            assertEquals("http://" + url, Bridge.last(web));
            Bridge.call(web, "getToken", "{}");
            // The bridge hands the page the same access token that login stored globally.
            assertEquals(Globals.getAccessToken().getAccess_token(), Bridge.field(Bridge.answer(web, "getToken"), "access_token"));

            ((EditText) activity.findViewById(R.id.et_enter_url)).setText("local"); // the built-in bridge page
            activity.findViewById(R.id.tv_load).performClick();
            assertEquals("file:///android_asset/BridgeWebView/index.html", Bridge.last(web));
            // read() returns -1 for an empty stream, so a positive first byte shows the packaged
            // page exists and is not empty.
            try (InputStream page = app().getAssets().open("BridgeWebView/index.html")) {
                assertTrue(page.read() > 0);
            }
        } finally {
            server.stop();
        }
    }
}

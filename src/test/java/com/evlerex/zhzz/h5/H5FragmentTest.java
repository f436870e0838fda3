/*
 * Logs in as leader against a local stub backend, points the H5 URLs at it and builds
 * MainActivity, then finds the web view inside its H5Fragment. Each test drives that page through
 * Bridge calls and checks the effect on the main screen: its title, subtitle, toolbar and
 * navigation bar, picker results routed back to the page, and DownloadManager requests. setUp
 * keeps a needed order: the backend starts first so its port can be given to configUrl, and login
 * and permissions come before MainActivity is built. tearDown runs the whole lifecycle, stops the
 * server and clears the global token so the next test starts logged out.
 */
package com.evlerex.zhzz.h5;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.main.MainActivity;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.backend.BackendServer;

import static android.app.Activity.RESULT_OK;
import static com.evlerex.zhzz.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 pages on the main screen: the leader's tab 0 shows the area page in H5Fragment with the same bridge. */
@RunWith(RobolectricTestRunner.class)
public class H5FragmentTest {
    private BackendServer server;
    private ActivityController<MainActivity> main;
    /**
     * The H5Fragment's web view; it stays null if MainActivity holds no H5Fragment, and every
     * Bridge call then receives null.
     */
    private X5WebView web;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.grantAllPermissions();
        TestSupport.login("leader", "123456");
        // Must run before MainActivity is built, because the fragment's first page,
        // H5Urls.AREA_INFO, has to start with the stub's host and port (checked in the first
        // test).
        H5Urls.configUrl(app(), "127.0.0.1", String.valueOf(server.getPort()));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Scans every attached fragment; if several were H5Fragments, the last one's web view
        // would be kept.
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof H5Fragment) {
                web = fragment.getView().findViewById(R.id.x5_web_view);
            }
        }
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy(); // off the EventBus
        server.stop();
        // Clears the token set by login so no later test inherits a session.
        Globals.setAccessToken(null);
    }

    @Test
    public void areaPageControlsTheMainBars() throws Exception {
        MainActivity activity = main.get();
        // The area page is the first page the fragment loaded into the web view.
        assertEquals(H5Urls.AREA_INFO, Bridge.last(web));
        assertTrue(H5Urls.AREA_INFO.startsWith("http://127.0.0.1:" + server.getPort() + "/mpsapp/#/"));
        Bridge.call(web, "updateTitleBar", "{\"params\":{\"titleText\":\"自贡市\"}}");
        assertEquals("自贡市", ((TextView) activity.findViewById(R.id.tv_title_text)).getText().toString());
        Bridge.answer(web, "updateTitleBar");
        Bridge.call(web, "showSubtitle", "{\"params\":{\"text\":\"切换区域\"}}");
        assertEquals("切换区域", activity.getSubTitle().getText().toString());
        // The subtitle is tapped before Bridge.answer reads the showSubtitle answer, so the answer
        // checked is the one after the tap.
        activity.getSubTitle().performClick();
        Bridge.answer(web, "showSubtitle");
        Bridge.call(web, "hideSubtitle", "{}");
        assertEquals(View.GONE, activity.getSubTitle().getVisibility());
        // A single showToolbar call with show false hides both the toolbar and the bottom
        // navigation bar.
        Bridge.call(web, "showToolbar", "{\"params\":{\"show\":false}}");
        assertEquals(View.GONE, activity.getToolbar().getVisibility());
        assertEquals(View.GONE, activity.getNavigationBar().getVisibility());
    }

    @Test
    public void resultsOfRequestsStartedOnTheMainScreenReachThePage() throws Exception {
        // A small file in the download directory serves as the picked result for both picker
        // requests below.
        File picked = Bridge.write(new File(StorageUtils.getAbsoluteDownloadDir(), "area.png"), "image");
        Bridge.call(web, "openImageBrowser", "{}");
        // openImageBrowser starts an activity for result on MainActivity; the test takes that
        // intent and feeds the file back as if the user had picked it, showing the result reaches
        // the fragment's page and does not stop at the activity.
        Intent request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        shadowOf(main.get()).receiveResult(request, RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The page gets the picked file's bare name, "area.png", in the onFileUpload answer.
        assertEquals("area.png", Bridge.field(Bridge.answer(web, "onFileUpload"), "fileName"));
        Bridge.call(web, "getPhotoAlbum", "{}");
        request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        shadowOf(main.get()).receiveResult(request, RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // getPhotoAlbum answers with the full path of the picked file, not just its name.
        assertEquals(picked.getPath(), Bridge.field(Bridge.answer(web, "getPhotoAlbum"), "imagePath"));
    }

    @Test
    public void pageOfAScreenInFrontIsLeftToThatScreen() throws Exception {
        Bridge.call(web, "downloadFile", "{\"params\":{\"fileUrl\":\"http://127.0.0.1/a\",\"fileName\":\"a.txt\"}}");
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // One request is queued after the main page's download.
        assertEquals(1, shadowOf(manager).getRequestCount());
        main.pause(); // an H5Activity opens in front
        // A second screen loads LABOR_URL through the extra_web_url extra while MainActivity stays
        // paused behind it.
        ActivityController<H5Activity> frontScreen = Robolectric.buildActivity(H5Activity.class,
                new Intent(app(), H5Activity.class).putExtra("extra_web_url", H5Urls.LABOR_URL)).setup();
        H5Activity front = frontScreen.get();
        X5WebView frontWeb = front.findViewById(R.id.bridge_web_view);
        Bridge.call(frontWeb, "updateTitleBar", "{\"params\":{\"titleText\":\"劳动就业\"}}");
        Bridge.call(frontWeb, "downloadFile", "{\"params\":{\"fileUrl\":\"http://127.0.0.1/b\",\"fileName\":\"b.txt\"}}");
        // The count rises from 1 to 2, so the front screen's own bridge handled its download.
        assertEquals(2, shadowOf(manager).getRequestCount());
        assertEquals("劳动就业", ((TextView) front.findViewById(R.id.tv_title)).getText().toString());
        // The front page's title went to the front screen's tv_title, and the main title still
        // shows nav_area_info.
        assertEquals(app().getString(R.string.nav_area_info),
                ((TextView) main.get().findViewById(R.id.tv_title_text)).getText().toString());
        // tearDown only destroys the main screen, so the front screen is taken through its
        // lifecycle here.
        frontScreen.pause().stop().destroy();
    }
}

/*
 * Tests H5Activity, which loads a page from the configured server into X5WebView and carries out
 * what the page asks through the jsInterface bridge, driven by the Bridge helpers. Before each
 * test, setUp starts the backend, grants every permission, logs in as grid01 and points H5Urls at
 * the backend's port. open then builds the activity through a controller that tearDown drives to
 * destroy. The tests cover the title and sub-page, answers for the token, user and location, and
 * page control of the screen and logout. They also cover uploads read back from the file server by
 * fileId, downloads matched by id, the gallery, CSS caching and error paths.
 */
package com.evlerex.zhzz.h5;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.event.CameraActivity;
import com.evlerex.zhzz.gallery.utils.GalleryGlobal;
import com.evlerex.zhzz.gallery.view.ImageFullScreenActivity;
import com.evlerex.zhzz.login.LoginActivity;
import com.evlerex.zhzz.service.ZHZZService;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.StorageUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import stubs.backend.BackendServer;

import static android.app.Activity.RESULT_OK;
import static com.evlerex.zhzz.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H5Activity shows a page of the configured server and does what the page asks through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {
    private BackendServer server;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<H5Activity> controller;
    private H5Activity activity;
    private X5WebView web;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.grantAllPermissions();
        TestSupport.login("grid01", "123456");
        // Page URLs are built from this host and port.
        H5Urls.configUrl(app(), "127.0.0.1", String.valueOf(server.getPort())); // as LoginActivity does
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // off the EventBus
        server.stop();
        Globals.setAccessToken(null);
        // Location and gallery URLs are static, so they are cleared for the next test.
        Globals.updateLocation(null);
        GalleryGlobal.urls = null;
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(H5Activity.class, intent).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.bridge_web_view);
    }

    private void open() {
        // LABOR_URL is the default page for tests that need no particular page.
        open(new Intent(app(), H5Activity.class).putExtra("extra_web_url", H5Urls.LABOR_URL));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the request the page's last call started, as the picker or camera app does. */
    private void answerRequest(File data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A null file means no result intent, which is the camera case, where the file is already
        // written at a known path; otherwise the intent carries the file's URI.
        shadowOf(activity).receiveResult(request, RESULT_OK, data == null ? null : new Intent().setData(Uri.fromFile(data)));
    }

    /** What the file server holds under the id of the upload the page was answered with. */
    private String uploaded() throws Exception {
        // The fileId from the onFileUpload answer is downloaded back under
        // /fileserver/files/{id}/download with the current token, so the test compares the file's
        // content and not only the answer.
        String id = Bridge.field(Bridge.answer(web, "onFileUpload"), "fileId");
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/fileserver/files/" + id
                + "/download?access_token=" + Globals.getAccessToken().getAccess_token()).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void showsServerPageWithTitleAndSubPage() throws Exception {
        open(new Intent(app(), H5Activity.class).putExtra("extra_web_url", H5Urls.DISPUTE_RESOLUTION_URL) // as service 501
                .putExtra("extra_title_bar", "矛盾调解").putExtra("extra_sub_web_url", H5Urls.DISPUTE_RESOLUTION_HISTORY_URL)
                .putExtra("extra_sub_title_bar", "历史记录"));
        // The page URL is the server's /mpsapp/#/ followed by the dispute-mediation route from the
        // string resources.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/mpsapp/#/"
                + app().getString(R.string.h5_contradiction_mediate_url), Bridge.last(web));
        assertEquals("矛盾调解", text(R.id.tv_title));
        assertEquals("历史记录", text(R.id.tv_sub_title));
        activity.findViewById(R.id.tv_sub_title).performClick();
        // Tapping the subtitle opens another H5Activity, with the sub URL and sub title as its own
        // URL and title.
        Intent sub = TestSupport.nextStartedActivity(H5Activity.class);
        assertEquals(H5Urls.DISPUTE_RESOLUTION_HISTORY_URL, sub.getStringExtra("extra_web_url"));
        assertEquals("历史记录", sub.getStringExtra("extra_title_bar"));
    }

    @Test
    public void answersTokenUserInfoLocationAndShowsToast() throws Exception {
        open();
        Bridge.call(web, "getToken", "{}");
        assertEquals(Globals.getAccessToken().getAccess_token(), Bridge.field(Bridge.answer(web, "getToken"), "access_token"));
        Bridge.call(web, "requireUserInfo", "{}");
        assertEquals("grid01", Bridge.field(Bridge.answer(web, "requireUserInfo"), "loginName"));
        Bridge.call(web, "requestLocationUpdates", "{}");
        // With no location known yet, the answer's status is -1.
        assertTrue(Bridge.answer(web, "requestLocationUpdates").contains("', -1, '"));
        Location location = new Location("gps");
        location.setLatitude(29.35);
        location.setLongitude(104.77);
        Globals.updateLocation(location);
        Bridge.call(web, "requestLocationUpdates", "{}");
        // With a known location, the status is 0 and the data holds Longitude and Latitude.
        assertTrue(Bridge.answer(web, "requestLocationUpdates").contains("', 0, '{\"Longitude\":104.77,\"Latitude\":29.35}'"));
        Bridge.call(web, "showToast", "{\"params\":{\"param1\":\"已保存\"}}");
        assertEquals("已保存", TestSupport.latestToast());
    }

    @Test
    public void pageControlsTitleBarOrientationAndClosesScreen() throws Exception {
        open();
        Bridge.call(web, "updateTitleBar", "{\"params\":{\"titleText\":\"详情\"}}");
        assertEquals("详情", text(R.id.tv_title));
        // Waits for the page to be answered after the title update.
        Bridge.answer(web, "updateTitleBar");
        Bridge.call(web, "showSubtitle", "{\"params\":{\"text\":\"筛选\"}}");
        assertEquals("筛选", text(R.id.tv_sub_title));
        activity.findViewById(R.id.tv_sub_title).performClick();
        // Tapping the subtitle is reported to the page as a showSubtitle answer.
        Bridge.answer(web, "showSubtitle");
        Bridge.call(web, "hideSubtitle", "{}");
        assertEquals(View.GONE, activity.findViewById(R.id.tv_sub_title).getVisibility());
        Bridge.call(web, "showToolbar", "{\"params\":{\"show\":false}}");
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        Bridge.call(web, "setRequestedOrientation", "{\"params\":{\"orientation\":0}}");
        // Orientation 0 maps to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Bridge.call(web, "finish", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutStopsServiceAndOpensLogin() throws Exception {
        open();
        Bridge.call(web, "logout", "{}");
        // Logout shows the token-expired toast, removes the cached access_token, stops ZHZZService
        // and starts the login screen.
        assertEquals(app().getString(R.string.toast_token_expired), TestSupport.latestToast());
        assertNull(ACache.get(app()).getAsObject("access_token"));
        assertEquals(ZHZZService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        TestSupport.nextStartedActivity(LoginActivity.class);
    }

    @Test
    public void photosVideosAndPickedFilesAreUploadedOrAnswered() throws Exception {
        open();
        Bridge.call(web, "openCameraView", "{}"); // the app's own camera screen
        // openCameraView starts the app's CameraActivity, which in turn starts a capture whose
        // EXTRA_OUTPUT is a URI of the app's file provider.
        IntentForResult toCamera = shadowOf(activity).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app().getString(R.string.config_file_provider), output.getAuthority());
        Bridge.write(new File(StorageUtils.getUploadDir(true) + output.getLastPathSegment()), "photo"); // the camera app saves it
        shadowOf(camera).receiveResult(capture.intent, RESULT_OK, null);
        // The camera screen's result is passed on to H5Activity, which uploads the photo.
        shadowOf(activity).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("photo", uploaded());

        Bridge.call(web, "takePhoto", "{}"); // the system camera
        // The system camera path uses a fixed upload file, so the test writes it there before
        // answering with no data.
        Bridge.write(StorageUtils.getUploadPhotoFile(), "system photo");
        answerRequest(null);
        assertEquals("system photo", uploaded());
        Bridge.call(web, "takeVideo", "{}");
        Bridge.write(StorageUtils.getUploadVideoFile(), "video");
        answerRequest(null);
        assertEquals("video", uploaded());

        // One picked file serves both requests: openFileBrowser uploads it, while getPhotoAlbum
        // only answers its path.
        File picked = Bridge.write(new File(StorageUtils.getAbsoluteDownloadDir(), "picked.png"), "image");
        Bridge.call(web, "openFileBrowser", "*/*");
        answerRequest(picked);
        assertEquals("image", uploaded());
        Bridge.call(web, "getPhotoAlbum", "{}");
        answerRequest(picked);
        assertEquals(picked.getPath(), Bridge.field(Bridge.answer(web, "getPhotoAlbum"), "imagePath"));
    }

    @Test
    public void eachDownloadIsAnsweredWhenItsOwnDownloadEnds() throws Exception {
        open();
        String files = "http://127.0.0.1:" + server.getPort() + "/fileserver/files/";
        Bridge.call(web, "downloadFile", "{\"params\":{\"fileUrl\":\"" + files + "a\",\"fileName\":\"a.txt\"}}");
        Bridge.call(web, "downloadFile", "{\"params\":{\"fileUrl\":\"" + files + "b\",\"fileName\":\"b.txt\"}}");
        ShadowDownloadManager manager = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        // Both downloads were queued before either completes.
        assertEquals(2, manager.getRequestCount());
        for (String name : new String[]{"b", "a"}) { // the system's download manager ends the second one first
            long id = 0;
            // Download ids are found by scanning from 0 for the request with this file's URL,
            // since the test does not assume which id each download got.
            while (!shadowOf(manager.getRequest(id)).getUri().toString().equals(files + name)) {
                id++;
            }
            shadowOf(manager.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The completion broadcast carries only the id, and the answer must name the file of
            // that id under /chdz/zhzz/download/.
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            assertTrue(Bridge.field(Bridge.answer(web, "downloadFile"), "filePath").endsWith("/chdz/zhzz/download/" + name + ".txt"));
            // Cleared, so the next wait sees only the next download's answer.
            Bridge.system(web).loadUrl("about:blank");
        }
    }

    @Test
    public void imagePreviewShowsTheFileServerImages() throws Exception {
        open();
        Bridge.call(web, "openImageGallery",
                "{\"params\":{\"page\":{\"index\":1},\"imageBeans\":[{\"fileId\":\"img-news-1\"},{\"fileId\":\"img-news-2\"}]}}");
        ImageFullScreenActivity gallery = TestSupport.openNext(ImageFullScreenActivity.class);
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.tv_image_index)).getText().toString());
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.vp_image)).getCurrentItem());
        // The gallery's second URL must be servable by the file server.
        try (InputStream in = new URL(GalleryGlobal.urls.get(1)).openStream()) {
            assertEquals(0x89, in.read()); // the PNG of img-news-2
        }
    }

    @Test
    public void appCssIsCachedFromTheServerAndServedFromTheCache() throws Exception {
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // the H5 app's web server
        pages.createContext("/mpsapp/", exchange -> {
            // Every /mpsapp/ path gets the same 15-byte body, the length of body{color:red}.
            exchange.sendResponseHeaders(200, 15);
            exchange.getResponseBody().write("body{color:red}".getBytes("UTF-8"));
            exchange.close();
        });
        pages.start();
        try {
            open();
            String url = "http://127.0.0.1:" + pages.getAddress().getPort() + "/mpsapp/css/app.1a2b3c4d.css";
            // A minimal main-looking GET request for the CSS URL, with no headers.
            WebResourceRequest request = new WebResourceRequest() {
                public Uri getUrl() {
                    return Uri.parse(url);
                }

                public boolean isForMainFrame() {
                    return false;
                }

                public boolean isRedirect() {
                    return false;
                }

                public boolean hasGesture() {
                    return false;
                }

                public String getMethod() {
                    return "GET";
                }

                public Map<String, String> getRequestHeaders() {
                    return Collections.emptyMap();
                }
            };
            WebViewClient client = shadowOf(Bridge.system(web)).getWebViewClient();
            assertNull(client.shouldInterceptRequest(Bridge.system(web), request)); // not cached: the page loads it itself
            // The cached file is named after the URL's last path segment and is written in the
            // background, hence the wait.
            TestSupport.waitUntil(() -> new File(StorageUtils.getCacheDir(), "app.1a2b3c4d.css").isFile());
            // The second interception is served from the cache, with the MIME type taken from
            // .css.
            WebResourceResponse response = client.shouldInterceptRequest(Bridge.system(web), request);
            assertEquals("text/css", response.getMimeType());
            assertEquals("body{color:red}", new String(response.getData().readAllBytes(), "UTF-8"));
        } finally {
            // The server stops without delay, even when an assertion has failed.
            pages.stop(0);
        }
    }

    @Test
    public void bridgeErrorPaths() throws Exception {
        open();
        // Arguments that are not valid JSON produce no toast.
        Bridge.call(web, "showToast", "not json"); // bad JSON arguments
        assertNull(TestSupport.latestToast());
        Bridge.call(web, "playVideo", "[1]");
        // A JSON array instead of an object shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Bridge.call(web, "openImageGallery", "{\"params\":");
        // Truncated gallery JSON gives the load-failed toast and starts nothing.
        assertEquals(app().getString(R.string.info_load_failed), TestSupport.latestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        Bridge.call(web, "noSuchMethod", "{}");
        // An unknown method leaves the screen open.
        assertFalse(activity.isFinishing());

        Bridge.call(web, "openFileBrowser", "*/*"); // the picked file is gone
        // A picked file that does not exist gives the empty-file toast.
        answerRequest(new File(StorageUtils.getAbsoluteDownloadDir(), "gone.png"));
        assertEquals(app().getString(R.string.h5_attach_empty_file), TestSupport.latestToast());

        // The file server refuses this token, so the upload fails with a toast.
        Globals.getAccessToken().setAccess_token("expired"); // the file server refuses the upload
        Bridge.call(web, "openFileBrowser", "*/*");
        answerRequest(Bridge.write(new File(StorageUtils.getAbsoluteDownloadDir(), "a.png"), "x"));
        String failed = app().getString(R.string.h5_attach_upload_failed);
        TestSupport.waitUntil(() -> failed.equals(TestSupport.latestToast()));
        // A failed upload sends no answer, so the page stays on the about:blank set by the call.
        assertEquals("about:blank", Bridge.last(web)); // a failed upload is not answered to the page

        Globals.setAccessToken(null); // no token stored: the page is told so
        Bridge.call(web, "getToken", "{}");
        // With no token stored, getToken answers with status 1.
        assertTrue(Bridge.answer(web, "getToken").startsWith("javascript:Local.newCall('getToken', 1, "));
        // Without a token, the gallery cannot load either and shows the load-failed toast.
        Bridge.call(web, "openImageGallery", "{\"params\":{\"page\":{\"index\":0},\"imageBeans\":[{\"fileId\":\"img-news-1\"}]}}");
        assertEquals(app().getString(R.string.info_load_failed), TestSupport.latestToast());
    }
}

/*
 * Tests the profile screen against a backend stub holding grid01's profile, with real graphics so
 * the shown avatar's pixels can be read. setUp opens the screen and waits until the nickname has
 * loaded. pickAvatar writes a red 7x5 PNG, chooses the gallery option and returns that file as the
 * pick result. The tests then expect an upload-success toast, the new icon stored on the server,
 * and the avatar drawn red, including when the profile had first failed to load. onServer reads
 * the server's data directly with the current token, apart from the app's own requests, and
 * SystemInfoActivityTest uses it too.
 */
package com.evlerex.zhzz.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.utils.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;
import java.time.Duration;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile from the server; a new avatar uploaded and saved; a field edited and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the avatar shown is the picture uploaded
public class UserInfoActivityTest {
    private BackendServer server;
    private ActivityController<UserInfoActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.login("grid01", "123456");
        controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        // The profile loads asynchronously, so tests start only once the nickname is shown.
        TestSupport.waitUntil(() -> "张伟".equals(text(R.id.tv_nick_name)));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Globals.setAccessToken(null);
        server.stop();
    }

    @Test
    public void showsProfileAndUploadsNewAvatar() throws Exception {
        // The profile fields are joined with single spaces and compared with the stub's record in
        // one assertion.
        assertEquals("grid01 13800001003 grid01@zhzz.example 网格员 五星街街道网格站 自贡市自流井区张家巷3号",
                text(R.id.tv_account) + " " + text(R.id.tv_telephone) + " " + text(R.id.tv_user_email) + " "
                        + text(R.id.tv_work_job) + " " + text(R.id.tv_area) + " " + text(R.id.tv_live_address));

        pickAvatar();
        TestSupport.waitUntil(() -> controller.get().getString(R.string.h5_attach_upload_success)
                .equals(TestSupport.latestToast()));
        // After the upload, the logged-in token holds the new icon id, which must also be saved on
        // the user's server record.
        String icon = Globals.getAccessToken().getIcon();
        assertNotNull(icon);
        assertTrue(onServer("appgateway/users/u1003").contains("\"icon\":\"" + icon + "\""));
        waitForRedAvatar();
    }

    @Test
    public void avatarIsSavedWhenTheProfileFailedToLoad() throws Exception {
        // The screen opened by setUp is closed so it can be reopened with the server unreachable.
        controller.pause().stop().destroy();
        RetrofitHelper.configServer("127.0.0.1", "1", "1", "1"); // the network is down while the screen opens
        controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        TestSupport.waitUntil(() -> controller.get().getString(R.string.info_load_failed).equals(TestSupport.latestToast()));
        String port = String.valueOf(server.getPort());
        // Restores every port to the stub's, so the avatar upload and save that follow can reach
        // it.
        RetrofitHelper.configServer("127.0.0.1", port, port, port);
        pickAvatar();
        TestSupport.waitUntil(() -> controller.get().getString(R.string.h5_attach_upload_success)
                .equals(TestSupport.latestToast()));
        // The icon must be saved even though the profile never loaded on this screen.
        assertTrue(onServer("appgateway/users/u1003").contains("\"icon\":\"" + Globals.getAccessToken().getIcon() + "\""));
        waitForRedAvatar();
    }

    /** A red picture picked from the gallery as the new avatar. */
    private void pickAvatar() throws Exception {
        // The file is written to the public Pictures folder, and its file URI is what the gallery
        // pick returns.
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 7x5 bitmap filled red and saved as a lossless PNG, so any pixel of it is exactly
            // red.
            Bitmap picture = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.get().findViewById(R.id.iv_user_avatar).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the avatar options dialog is the gallery; it must start an ACTION_PICK for a
        // result.
        shadowOf(options.getListView()).performItemClick(1); // gallery
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the picked file back to the screen as a successful pick result.
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** Waits until the avatar shows the picked red picture. */
    private void waitForRedAvatar() throws Exception {
        ImageView avatar = controller.get().findViewById(R.id.iv_user_avatar);
        TestSupport.waitUntil(() -> {
            // Lets the main looper run 20 ms per poll so the image load can finish and be set on
            // the view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Drawable shown = avatar.getDrawable();
            // A placeholder or any other drawable that is not a bitmap counts as not yet shown.
            if (!(shown instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap b = ((BitmapDrawable) shown).getBitmap();
            // Only the centre pixel is read, e.g. (3, 2) for a 7x5 bitmap; it must be exactly red.
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.RED;
        });
    }

    @Test
    public void editedFieldIsSavedOnServerAndAnnounced() throws Exception {
        controller.get().findViewById(R.id.fl_nick_name).performClick();
        // The modify screen is built from the intent the profile screen started, so it gets the
        // field and value passed to it.
        ActivityController<ModifyUserInfoActivity> modify = Robolectric.buildActivity(ModifyUserInfoActivity.class,
                TestSupport.nextStartedActivity(ModifyUserInfoActivity.class)).setup();
        EditText field = modify.get().findViewById(R.id.et_modify_info);
        // The editor opens filled with the current nickname.
        assertEquals("张伟", field.getText().toString());
        field.setText("张伟明");
        // The title-bar action saves the field; the screen finishes once the save is done.
        modify.get().findViewById(R.id.tv_sub_title).performClick();

        TestSupport.waitUntil(() -> modify.get().isFinishing());
        assertTrue(onServer("appgateway/users/u1003").contains("\"name\":\"张伟明\""));
        // EventBus 3002 makes the profile screen load it again.
        TestSupport.waitUntil(() -> "张伟明".equals(text(R.id.tv_nick_name)));
        modify.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /** The server's answer to GET path (the caller's token added), read past the app. */
    static String onServer(String path) throws Exception {
        // The token is added as a query parameter: with "?" or "&" depending on whether the path
        // already has a query.
        String url = RetrofitHelper.BASE_REQUEST_URL + path + (path.contains("?") ? "&" : "?")
                + "access_token=" + Globals.getAccessToken().getAccess_token();
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the Scanner return the whole response body as one token.
            return in.useDelimiter("\\A").next();
        }
    }
}

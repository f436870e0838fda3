/*
 * Checks the my-info tab (tab 4) for grid01, leader and board. It covers the shown name and
 * account, the badge counts fetched from the server, the screen or H5 page each row opens, and
 * renaming. rename drives ModifyUserInfoActivity on its own. The result is then checked on the
 * main screen's page, which stays open, as well as in Globals and in the cached token, so one name
 * change must reach all three.
 */
package com.evlerex.zhzz.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.setting.AboutUsActivity;
import com.evlerex.zhzz.setting.ModifyUserInfoActivity;
import com.evlerex.zhzz.setting.SystemInfoActivity;
import com.evlerex.zhzz.setting.SystemSettingActivity;
import com.evlerex.zhzz.setting.UserInfoActivity;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.evlerex.zhzz.TestSupport.*;
import static com.evlerex.zhzz.main.MainScreen.*;
import static org.junit.Assert.*;

/** My info per role: name, account, badges from the server, each row's screen, rename. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PersonInfoTest {

    @After
    public void tearDown() {
        close();
    }

    /**
     * Clicks the row and fails unless the next started activity is that screen.
     */
    private static void opens(View page, int row, Class<? extends Activity> screen) throws Exception {
        page.findViewById(row).performClick();
        nextStartedActivity(screen);
    }

    /** Renames the user as the profile editor does; its answer (EventBus 3002) reaches the page. */
    private static void rename(String name) throws Exception {
        // The extra names the field to edit, here "name".
        Activity editor = Robolectric.buildActivity(ModifyUserInfoActivity.class, new Intent()
                .putExtra(ModifyUserInfoActivity.EXTRA_UPDATE_KEY, "name")).setup().get();
        ((EditText) editor.findViewById(R.id.et_modify_info)).setText(name);
        // Clicking tv_sub_title submits the edit, and the wait ends once the editor finishes.
        editor.findViewById(R.id.tv_sub_title).performClick();
        waitUntil(editor::isFinishing);
    }

    @Test
    public void gridInfoShowsTheUserAndUnreadCountAndRowsOpenTheirScreens() throws Exception {
        MainActivity main = open("grid01");
        // Tab 4 waits on ll_user_detail, the user header row.
        View page = tab(main, 4, R.id.ll_user_detail);
        assertEquals("张伟", text(page, R.id.tv_display_name));
        assertEquals("账号：grid01", text(page, R.id.tv_account));
        // The unread count arrives after the page shows; until then the badge is not visible.
        waitUntil(() -> page.findViewById(R.id.tv_red_spot).getVisibility() == View.VISIBLE);
        assertEquals("5", text(page, R.id.tv_red_spot));

        opens(page, R.id.ll_user_detail, UserInfoActivity.class);
        opens(page, R.id.ll_system_news, SystemInfoActivity.class);
        opens(page, R.id.ll_system_setting, SystemSettingActivity.class);
        opens(page, R.id.ll_about_us, AboutUsActivity.class);
        page.findViewById(R.id.ll_checking_in).performClick();
        h5(H5Urls.CHECKING_IN_URL, main.getString(R.string.person_info_attendance_management));
        page.findViewById(R.id.ll_feedback).performClick();
        h5(H5Urls.SYSTEM_ONLINE_FEEDBACK, main.getString(R.string.person_feed_back));
    }

    @Test
    public void leaderSeesApprovalCountAndRenameUpdatesHeaderAndCachedToken() throws Exception {
        MainActivity main = open("leader");
        View page = tab(main, 4, R.id.ll_user_detail);
        waitUntil(() -> page.findViewById(R.id.tv_red_spot_publish).getVisibility() == View.VISIBLE);
        assertEquals("3", text(page, R.id.tv_red_spot_publish));
        // For leader the same tv_red_spot badge shows 2, against 5 for grid01.
        assertEquals("2", text(page, R.id.tv_red_spot));
        page.findViewById(R.id.ll_info_approve).performClick();
        h5(H5Urls.LEADER_PUBLISH_APPROVE, main.getString(R.string.person_info_approve));

        rename("王建华");
        // The page that was already shown changes without being rebuilt.
        assertEquals("王建华", text(page, R.id.tv_display_name));
        assertEquals("王建华", Globals.getAccessToken().getName());
        // The cache holds the renamed token too, so a later start from the cache sees the new
        // name.
        assertEquals("王建华", ((AccessToken) ACache.get(main).getAsObject("access_token")).getName());
    }

    @Test
    public void boardInfoShowsTheUserAndRenameUpdatesIt() throws Exception {
        MainActivity main = open("board");
        View page = tab(main, 4, R.id.ll_user_detail);
        assertEquals("账号：board", text(page, R.id.tv_account));
        // Waits until the badge reads 1, the board account's count, before renaming.
        waitUntil(() -> "1".equals(text(page, R.id.tv_red_spot)));
        rename("李明明");
        assertEquals("李明明", text(page, R.id.tv_display_name));
        assertEquals("李明明", ((AccessToken) ACache.get(main).getAsObject("access_token")).getName());
    }
}

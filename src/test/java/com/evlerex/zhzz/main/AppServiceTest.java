/*
 * Checks the app-services tab of MainActivity for the grid01 and leader accounts. It covers which
 * section headers each account sees and what each service tile opens when tapped. MainScreen's
 * static open and close hold the backend and the activity, so each test opens its own account and
 * tearDown closes both. The leader test also feeds the adapter hand-made JSON to cover a service
 * with no target and one with an id the app does not know.
 */
package com.evlerex.zhzz.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.bright.view.BrightProjectActivity;
import com.evlerex.zhzz.conference.ConfListActivity;
import com.evlerex.zhzz.h5.H5TestActivity;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.main.adapter.AppServiceAdapter;
import com.evlerex.zhzz.main.entity.AppServiceEntity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.evlerex.zhzz.TestSupport.*;
import static com.evlerex.zhzz.main.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app services tab: sections by role, the recent-use row, each service's target. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppServiceTest {

    @After
    public void tearDown() {
        close();
    }

    @Test
    public void gridServicesOpenTheirTargets() throws Exception {
        MainActivity main = open("grid01");
        // Tab 3 holds the service sections; tab waits until its list has rows before the lookups
        // below.
        View page = tab(main, 3, R.id.rv_section);
        RecyclerView sections = page.findViewById(R.id.rv_section);
        RecyclerView recent = page.findViewById(R.id.rv_recent_use);
        for (String header : new String[]{"视频服务", "矛盾纠纷", "群众工作", "便民服务", "其他"}) {
            assertNotNull(header, withText(sections, header));
        }
        // The "事件管理" section is absent for grid01 but present for leader in the other test.
        assertNull(withText(sections, "事件管理"));

        row(sections, "视频会议").performClick();
        nextStartedActivity(ConfListActivity.class);
        row(sections, "H5测试").performClick();
        nextStartedActivity(H5TestActivity.class);
        row(sections, "雪亮工程").performClick();
        nextStartedActivity(BrightProjectActivity.class);
        row(sections, "法律知识").performClick();
        h5(H5Urls.LAW_KNOWLEDGE_URL, main.getString(R.string.app_legal_knowledge));

        // In the recent-use row the click goes to the icon view tv_app_icon, not to the row.
        row(recent, "矛盾调解").findViewById(R.id.tv_app_icon).performClick();
        Intent dispute = h5(H5Urls.DISPUTE_RESOLUTION_URL, main.getString(R.string.app_schedule_resolution));
        // The dispute tile also passes a second URL, for its history page, as extra_sub_web_url.
        assertEquals(H5Urls.DISPUTE_RESOLUTION_HISTORY_URL, dispute.getStringExtra("extra_sub_web_url"));
    }

    @Test
    public void leaderServicesAndIdsWithoutTarget() throws Exception {
        MainActivity main = open("leader");
        View page = tab(main, 3, R.id.rv_section);
        RecyclerView sections = page.findViewById(R.id.rv_section);
        assertNotNull(withText(sections, "事件管理"));
        row((RecyclerView) page.findViewById(R.id.rv_recent_use), "事件列表").findViewById(R.id.tv_app_icon).performClick();
        h5(H5Urls.EVENT_LEADER_LIST_URL, main.getString(R.string.app_leader_event_list));

        // 602 has no target; an id the app doesn't know is reported.
        ((AppServiceAdapter) sections.getAdapter()).setData(new Gson().fromJson("{\"sectionList\":[{\"sectionName\":"
                + "\"其他\",\"serviceList\":[{\"serviceId\":602,\"serviceName\":\"全国广播\"},{\"serviceId\":999,"
                + "\"serviceName\":\"未知\"}]}]}", AppServiceEntity.class).getSectionList());
        // Waits until the new data is laid out as rows before looking them up.
        waitUntil(() -> withText(sections, "未知") != null);
        row(sections, "全国广播").performClick();
        // Service 602 has no target, so tapping it shows no toast.
        assertNull(latestToast());
        row(sections, "未知").performClick();
        assertEquals("error service id", latestToast());
        // Neither of the two taps started an activity.
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }
}

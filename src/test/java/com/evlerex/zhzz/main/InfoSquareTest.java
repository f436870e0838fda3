/*
 * Checks the news tab (tab 1) of MainActivity. It covers how news is split between the banner and
 * the list, and the H5 page each tap opens. It also covers a pull-to-refresh that reloads from a
 * second backend whose data has no hot news. That server runs on a rewritten copy of the stub
 * data, and RetrofitHelper is pointed at it. tearDown stops it along with MainScreen's server.
 */
package com.evlerex.zhzz.main;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.main.adapter.NewsListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.backend.BackendServer;

import static com.evlerex.zhzz.TestSupport.waitUntil;
import static com.evlerex.zhzz.main.MainScreen.*;
import static org.junit.Assert.*;

/** The news tab: hot news in the banner, the rest in the list, H5 pages, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class InfoSquareTest {
    /**
     * Second backend, started only by the refresh test and null otherwise.
     */
    private BackendServer other;

    @After
    public void tearDown() {
        close();
        if (other != null) {
            other.stop();
        }
    }

    @Test
    public void hotNewsInTheBannerOthersInTheListTapsOpenH5Pages() throws Exception {
        MainActivity main = open("grid01");
        View page = tab(main, 1, R.id.rv_news);
        RecyclerView list = page.findViewById(R.id.rv_news);
        // With hot news in the banner, the list holds three rows and the indicator reads 1/3 on
        // the first banner page.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("社区志愿服务活动圆满举行", text(list.getChildAt(0), R.id.tv_news_title));
        assertEquals("自贡市召开社会治理现代化推进会", text(page, R.id.banner_title));
        assertEquals("1/3", text(page, R.id.banner_indicator));

        String detail = main.getString(R.string.info_square_news_detail);
        list.getChildAt(0).findViewById(R.id.ll_news_layout).performClick();
        // Detail URLs are the base plus the news id: the first list row is N004 and the first
        // banner page is N001.
        h5(H5Urls.INFO_SQUARE_DETAIL + "N004", detail);
        ((ViewPager) page.findViewById(R.id.banner_pager)).getChildAt(0).performClick();
        h5(H5Urls.INFO_SQUARE_DETAIL + "N001", detail);
        page.findViewById(R.id.tv_more_news).performClick();
        h5(H5Urls.INFO_SQUARE, main.getString(R.string.info_square_more_news));
    }

    @Test
    public void pullToRefreshReloadsAndWithoutHotNewsTheBannerHides() throws Exception {
        View page = tab(open("grid01"), 1, R.id.rv_news);
        RecyclerView list = page.findViewById(R.id.rv_news);

        // From here on the server has no hot news (another server answers).
        File data = File.createTempFile("backend-data", ".json");
        // The copy is deleted when the JVM exits.
        data.deleteOnExit();
        // The text replace flips every hotTopic flag to false. It depends on the stub file
        // spelling the flag exactly as "hotTopic": true with that spacing.
        Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/backend-data.json").toPath()),
                StandardCharsets.UTF_8).replace("\"hotTopic\": true", "\"hotTopic\": false")
                .getBytes(StandardCharsets.UTF_8));
        other = BackendServer.start(0, data);
        // The port the new server actually bound is read back here.
        String port = String.valueOf(other.getPort());
        // The same port is given for every server address RetrofitHelper takes, so all requests
        // reach the new server.
        RetrofitHelper.configServer("127.0.0.1", port, port, port);
        TestSupport.login("grid01", "123456");

        View refresh = page.findViewById(R.id.news_refresh_layout);
        // All events share one down time t and are spaced 20 ms apart.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger moves from y 20 down to 500 and lifts there, a 480 px downward drag ending in
        // ACTION_UP that starts the refresh.
        float[] ys = {20, 60, 300, 500, 500};
        for (int i = 0; i < ys.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
        }
        // With no hot news, all six items go to the list, three from before plus the three former
        // banner items, and the banner layout is hidden.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, page.findViewById(R.id.banner_layout).getVisibility());
        // The title that was on the first banner page now heads the list.
        assertEquals("自贡市召开社会治理现代化推进会",
                ((NewsListAdapter) list.getAdapter()).getNewsList().get(0).getTitle());
    }
}

/*
 * Robolectric tests of VideoMonitorActivity, run against a backend stub and a video-platform stub.
 * The screen logs in to the platform as it starts, picks a camera through ShinyProjectActivity,
 * saves a snapshot and a recording, pushes an alarm and logs out on back. The platform address
 * comes from the ServerConfig set by TestSupport.useVideoPlatform. tearDown clears that config and
 * the token in Globals and stops both servers, so tests do not share them. Two further tests check
 * the failure toasts for an unreachable platform and for an address without a port.
 */
package com.evlerex.zhzz.shiny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlerex.rxjava.bean.ServerConfig;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.StorageUtils;
import com.google.gson.Gson;
import com.mancj.materialsearchbar.MaterialSearchBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

import stubs.backend.BackendServer;
import stubs.video.VideoPlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VideoMonitorActivity logs in to the video platform named by the ServerConfig and works a picked camera. */
@RunWith(RobolectricTestRunner.class)
public class VideoMonitorActivityTest {
    private BackendServer backend;
    private VideoPlatformServer video;

    @After
    public void tearDown() {
        Globals.setServerConfig(null);
        Globals.setAccessToken(null);
        if (backend != null) backend.stop();
        if (video != null) video.stop();
    }

    @Test
    public void watchesACameraAndLogsOutOnClose() throws Exception {
        backend = TestSupport.startBackend();
        // Port 0 lets the stub take a free port, which is read back with getPort.
        video = VideoPlatformServer.start(0);
        TestSupport.login("grid01", "123456");
        TestSupport.useVideoPlatform(video.getPort());
        SensorManager sensors = (SensorManager) TestSupport.app().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the screen's orientation listener has a sensor to register
        // on. The listener count is asserted after the camera is picked twice.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        VideoMonitorActivity monitor = Robolectric.buildActivity(VideoMonitorActivity.class).setup().get();
        TestSupport.waitUntil(() -> "登录成功".equals(TestSupport.latestToast()));
        // One session on the stub shows the login at start happened exactly once.
        assertEquals(1, video.getSessionCount());

        monitor.findViewById(R.id.tv_nav_video_source).performClick();
        ShinyProjectActivity picker = TestSupport.openNext(ShinyProjectActivity.class);
        picker.findViewById(R.id.tv_choose).performClick();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_address_name", "新街街道").putExtra("extra_address_code", "510302003000"));
        ((MaterialSearchBar) picker.findViewById(R.id.sv_camera_source)).setText("大桥");
        picker.findViewById(R.id.tv_search).performClick();
        RecyclerView list = picker.findViewById(R.id.rv_camera_list);
        // Both the adapter count and the laid-out child count must reach 2, because the next line
        // clicks a bound row view.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.tv_watch_video).performClick();
        // The picker was started for a result by the navigation click. That request's intent is
        // kept so the picker's own result can be delivered to the monitor by hand.
        Intent pick = shadowOf(monitor).getNextStartedActivityForResult().intent;
        View buffering = monitor.findViewById(R.id.ll_buffering_layout);
        for (int i = 0; i < 2; i++) { // the camera is picked again: one orientation listener stays
            shadowOf(monitor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            // Buffering hides once the stream is open, and the test waits for that on each of the
            // two deliveries.
            TestSupport.waitUntil(() -> buffering.getVisibility() == View.GONE);
        }
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // The only open stream on the stub is for the camera in the first row.
        assertEquals("CAM-0012", video.getOpenStreams().values().iterator().next());

        // The record directory is taken before any capture, so its file count holds exactly what
        // the next clicks produce.
        File dir = new File(StorageUtils.createRecordFile());
        monitor.findViewById(R.id.tv_video_snatch).performClick();
        // The first record click starts a recording and the second stops it. Together with the
        // snapshot this makes two files.
        monitor.findViewById(R.id.tv_video_record).performClick();
        monitor.findViewById(R.id.tv_video_record).performClick();
        File[] files = dir.listFiles();
        assertEquals(2, files.length);
        for (File f : files) {
            // A .jpg only has to be non-empty. The other file must name the camera in its text.
            assertTrue(f.getName(), f.getName().endsWith(".jpg") ? f.length() > 0
                    : new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("camera=CAM-0012"));
        }

        monitor.findViewById(R.id.tv_push_alarm).performClick();
        TestSupport.waitUntil(() -> "告警推送成功".equals(TestSupport.latestToast()));
        // The stub stores pushed alarms under the camera code sent with them.
        assertEquals("CAM-0012", video.getPushedAlarms().get(0).cameraCode);

        monitor.onBackPressed();
        TestSupport.waitUntil(monitor::isFinishing);
        // Closing the screen logs out, so the stub's session count drops back to 0.
        assertEquals(0, video.getSessionCount());
    }

    @Test
    public void videoPlatformDownFailsTheLogin() throws Exception {
        // A server is started and stopped at once to get a port that nothing listens on.
        VideoPlatformServer stopped = VideoPlatformServer.start(0);
        int port = stopped.getPort();
        stopped.stop();
        TestSupport.useVideoPlatform(port);

        Robolectric.buildActivity(VideoMonitorActivity.class).setup();
        // The failed login is reported asynchronously, so the toast is polled until its text
        // begins with the failure prefix.
        TestSupport.waitUntil(() -> TestSupport.latestToast() != null && TestSupport.latestToast().startsWith("登录失败：50000"));
    }

    @Test
    public void addressWithoutPortIsNotLoggedIn() {
        // The platform address has no port. The toast is checked right after setup with no wait,
        // because the screen refuses the address before any connection is made.
        Globals.setServerConfig(new Gson().fromJson("{\"videoPlatformConnect\":\"127.0.0.1\",\"videoPlatformAccount\":\"video\"}",
                ServerConfig.class));
        Robolectric.buildActivity(VideoMonitorActivity.class).setup();
        assertEquals("视频监控服务无法启动，地址为空", TestSupport.latestToast());
    }
}

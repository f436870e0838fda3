/*
 * ServiceManager logs in to a local video platform server, then sends preset and replay tasks and
 * waits for their callbacks. Each callback writes into a one-element array, or two for the
 * presets, that TestSupport.waitUntil polls; -1 or null means no answer yet. Every task runs after
 * the login has returned 0. The platform server is stopped after the test.
 */
package com.evlerex.zhzz.sdk;

import com.evlerex.zhzz.TestSupport;
import com.lanvitia.airimos.manager.ServiceManager;
import com.lanvitia.airimos.parameter.LoginParam;
import com.lanvitia.airimos.parameter.SetPresetParam;
import com.lanvitia.airimos.parameter.StartReplayParam;
import com.lanvitia.airimos.protocol.VideoRecordInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.video.VideoPlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The SDK's own preset and replay tasks, over Thrift to the video platform after a login. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlatformTasksTest {
    private VideoPlatformServer platform;

    @After
    public void stopPlatform() {
        platform.stop();
    }

    @Test
    public void presetAndReplayTasksReachThePlatform() throws Exception {
        // Started with 0; the port it actually listens on is read back by getPort.
        platform = VideoPlatformServer.start(0);
        LoginParam login = new LoginParam();
        login.setServer("127.0.0.1");
        login.setPort(platform.getPort());
        login.setUserName("video");
        login.setPassword("video123");
        // -1 means no answer yet, since a successful login answers 0.
        final long[] loginCode = {-1};
        ServiceManager.login(login, (code, desc) -> loginCode[0] = code);
        TestSupport.waitUntil(() -> loginCode[0] != -1);
        assertEquals(0, loginCode[0]);

        // Boxed Long, so null means not yet answered; both preset tasks are in flight together
        // before the wait.
        final Long[] preset = new Long[2];
        SetPresetParam known = new SetPresetParam();
        known.setCameraCode("CAM-0001");
        known.setPresetValue(3);
        known.setPresetDesc("东门");
        ServiceManager.addPreset(known, (code, desc) -> preset[0] = code);
        SetPresetParam unknown = new SetPresetParam();
        unknown.setCameraCode("CAM-9999");
        unknown.setPresetValue(3);
        ServiceManager.addPreset(unknown, (code, desc) -> preset[1] = code);
        TestSupport.waitUntil(() -> preset[0] != null && preset[1] != null);
        assertEquals(0L, (long) preset[0]);
        assertEquals(3936L, (long) preset[1]); // unknown camera

        StartReplayParam replay = new StartReplayParam();
        replay.setCameraCode("CAM-0001");
        replay.setRecodeInfo(new VideoRecordInfo("record-1", "2024-05-01 08:00:00", "2024-05-01 09:00:00"));
        final String[] stream = new String[1];
        final long[] replayCode = {-1};
        ServiceManager.startReplay(replay, (code, desc, token) -> {
            replayCode[0] = code;
            stream[0] = token;
        });
        TestSupport.waitUntil(() -> replayCode[0] != -1);
        assertEquals(0, replayCode[0]);
        // A successful replay hands back a stream token.
        assertNotNull(stream[0]);

        replay.setRecodeInfo(null); // no record chosen: a parameter error
        ServiceManager.startReplay(replay, (code, desc, token) -> replayCode[0] = code);
        // replayCode still holds 0 from the first replay, so the wait ends on any other code.
        TestSupport.waitUntil(() -> replayCode[0] != 0);
        assertEquals(50001, replayCode[0]);
    }
}

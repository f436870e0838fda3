/*
 * Runs the background service under Robolectric against a local backend stub and a local MQTT
 * broker, with a GPS fix and an eSDK login listener in place. setUp logs in, fakes the last known
 * location, registers the listeners and then starts the service. The tests check three things:
 * that the first heartbeat carries the fix and schedules the next alarm, that each push type
 * becomes a notification while invites come out as EventBus events, and that a session ended on
 * the server sends the user back to login. The publisher client is created on first use and shared
 * for the rest of a test. The invite field is written by the subscriber and read by the polling in
 * awaitInvite, and lastPublish spaces out the republishing.
 */
package com.evlerex.zhzz.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.evlerex.CHDZService;
import com.evlerex.common.proto.PushMessageProto;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.conference.bean.ConfInviteParam;
import com.evlerex.zhzz.conference.callback.LoginFunc;
import com.evlerex.zhzz.h5.H5Activity;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.login.LoginActivity;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.ActivityCollector;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.SharePreferenceUtil;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;
import com.google.gson.JsonObject;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcast;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcastReceiver;
import com.huawei.opensdk.loginmgr.LoginMgr;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background session of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ZHZZServiceTest {
    private static final String USER = "grid02";
    private BackendServer backend;
    private AccessToken token;
    private ServiceController<ZHZZService> service;
    private MqttClient publisher;
    /**
     * Written by onEvent and read inside the awaitInvite polling lambda, so it is volatile; it
     * holds the latest invite event only.
     */
    private volatile EventMessage<?> invite;
    /**
     * Starts at 0, so the first poll in awaitInvite publishes at once; later polls republish only
     * after 1000 ms have passed since the last publish.
     */
    private long lastPublish;
    /**
     * Taken just before the service is built and used as the lower bound for the first alarm's
     * trigger time.
     */
    private long startedAt;
    private static final String[] ESDK_LOGIN = {"com.huawei.opensdk.login.success"};
    private volatile String esdkAccount;
    /**
     * Stores the data of the eSDK login-success broadcast as the logged-in account, which the
     * first test compares with the token's conference account.
     */
    private final LocBroadcastReceiver esdk = (action, data) -> esdkAccount = (String) data;

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureBroker();
        backend = TestSupport.startBackend();
        TestSupport.grantAllPermissions();
        token = TestSupport.login(USER, "123456");
        SharePreferenceUtil.setLoginName(TestSupport.app(), USER); // as LoginActivity leaves it
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(29.35);
        here.setLongitude(104.77);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Cleared so that the conference address checked later must come from the config the
        // service fetched during this test.
        Globals.setServerConfig(null);
        ActivityCollector.removeAllActivity(); // screens other tests left open (an open call drops invites)
        LoginMgr.getInstance().regLoginEventNotification(LoginFunc.getInstance()); // as WelcomeActivity does
        LocBroadcast.getInstance().registerBroadcast(esdk, ESDK_LOGIN);
        startedAt = System.currentTimeMillis();
        // Creates the service and delivers one start command with flags 0 and start id 1, which
        // starts heartbeats, the eSDK login and the MQTT subscription.
        service = Robolectric.buildService(ZHZZService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before the listeners and the publisher go, and the token and
        // config are reset last, so the next test starts logged out.
        service.destroy();
        LocBroadcast.getInstance().unRegisterBroadcast(esdk, ESDK_LOGIN);
        EventBusUtils.unregister(this);
        if (publisher != null) {
            // A quiesce time of 0 and a 1000 ms disconnect timeout stop the publisher without
            // waiting for in-flight work.
            publisher.disconnectForcibly(0, 1000);
            publisher.close();
        }
        Globals.setAccessToken(null);
        Globals.setServerConfig(null);
        backend.stop();
    }

    @Subscribe
    public void onEvent(EventMessage<?> message) {
        // Only call invites are kept; other event codes posted while this test is registered are
        // ignored.
        if (message.getCode() == EventCode.EVENT_ESDK_CALL_COMING_INFO) {
            invite = message;
        }
    }

    private void publish(String topic, String type, String title) throws Exception {
        // The URL defaults to "/pages/" plus the type, e.g. ALARM gives "/pages/ALARM".
        publish(topic, type, title, "/pages/" + type);
    }

    private void publish(String topic, String type, String title, String url) throws Exception {
        if (publisher == null) {
            // The client id is unique per creation, so it does not take over the service's own
            // MQTT session.
            publisher = new MqttClient("tcp://127.0.0.1:1883", "zhzz-test-" + System.nanoTime(), new MemoryPersistence());
            publisher.connect();
        }
        JsonObject content = new JsonObject();
        content.addProperty("title", title);
        content.addProperty("body", "body of " + title);
        content.addProperty("url", url);
        // createBy repeats the title, which is how awaitInvite tells its own invite from an
        // earlier one.
        content.addProperty("createBy", title);
        PushMessageProto.PushMessage message = PushMessageProto.PushMessage.newBuilder()
                .setMessageType(type).setTopic(topic).setContent(content.toString()).build();
        // Sent with QoS 1 and not retained.
        publisher.publish(topic, message.toByteArray(), 1, false);
        lastPublish = System.currentTimeMillis();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void firstHeartbeatCarriesThePositionAndEsdkLogsIn() throws Exception {
        TestSupport.waitUntil(() -> backend.getLastHeartbeat(token.getUuid()) != null);
        JsonObject beat = backend.getLastHeartbeat(token.getUuid());
        assertEquals(29.35, beat.get("lat").getAsDouble(), 1e-9);
        assertEquals(104.77, beat.get("lon").getAsDouble(), 1e-9);
        long next = shadowOf((AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().triggerAtTime;
        // The next alarm must be 180000 ms (3 min) after a moment between the service start and
        // now. For example, a start at t and a check at t+500 allow triggers from t+180000 to
        // t+180500.
        assertTrue(next >= startedAt + 180000 && next <= System.currentTimeMillis() + 180000);
        TestSupport.waitUntil(() -> token.getConferenceAccount().equals(esdkAccount));
        // The conference server address is expected from the backend's server config, which setUp
        // cleared first.
        assertEquals("127.0.0.1:5060", Globals.getServerConfig().getConferenceConnect());
    }

    /** Publishes invites until one arrives as EventBus 6001: then the service is subscribed. */
    private void awaitInvite(String from) throws Exception {
        TestSupport.waitUntil(() -> {
            EventMessage<?> last = invite;
            // The invite only counts if its creator matches the name asked for, so an invite left
            // from an earlier call does not end the wait.
            if (last != null && from.equals(((ConfInviteParam) last.getData()).getCreateBy())) {
                return true;
            }
            if (System.currentTimeMillis() - lastPublish > 1000) {
                // Until an invite arrives, the join invite is published again at most once a
                // second, in case an earlier one arrived before the service had subscribed.
                publish(USER + "_mpsApp", "JOIN_CONFERENCE", from);
            }
            return false;
        });
    }

    @Test
    public void pushesOfEachTypeNotifyAndInvitesPost6001() throws Exception {
        EventBusUtils.register(this);
        awaitInvite("王建国");
        // Each row holds the expected notification id, the topic and the message type. News goes
        // to its own topic; the other types go to the user's topic.
        String[][] pushes = {{"512", "news/advisory", "NEWS"}, {"513", USER + "_mpsApp", "PUBLISH_RECORD"},
                {"514", USER + "_mpsApp", "EVENT"}, {"515", USER + "_mpsApp", "ALARM"},
                {"516", USER + "_mpsApp", "MISSION"}};
        for (String[] push : pushes) {
            publish(push[1], push[2], push[2] + " title");
        }
        // One notification per push is expected, each under its own id.
        TestSupport.waitUntil(() -> shadowOf(notifications()).size() == pushes.length);
        for (String[] push : pushes) {
            Notification shown = shadowOf(notifications()).getNotification(Integer.parseInt(push[0]));
            boolean news = push[0].equals("512");
            // A NEWS push shows a fixed string as its title and its message title as the text.
            // Every other type shows the title as the title and "body of " plus the title as the
            // text; e.g. ALARM shows "ALARM title" and "body of ALARM title".
            assertEquals(news ? TestSupport.app().getString(R.string.info_square_latest_news) : push[2] + " title",
                    shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals((news ? "" : "body of ") + push[2] + " title", shown.extras.getString(Notification.EXTRA_TEXT));
        }
        // Tapping the ALARM notification opens the H5 screen on the push's page URL under the H5
        // base URL.
        Intent open = shadowOf(shadowOf(notifications()).getNotification(515).contentIntent).getSavedIntent();
        assertEquals(H5Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(H5Urls.BASE_URL + "pages/ALARM", open.getStringExtra("extra_web_url"));
        publish("news/advisory", "NEWS", "news without url", null);
        // The second news push reuses id 512, so its notification replaces the first; its url is
        // sent as JSON null.
        TestSupport.waitUntil(() -> "news without url".equals(shadowOf(notifications()).getNotification(512)
                .extras.getString(Notification.EXTRA_TEXT)));

        // Switched off, a push shows nothing; the invite that follows is handled after it.
        SharePreferenceUtil.enableNotification(TestSupport.app(), false);
        publish(USER + "_mpsApp", "EVENT", "silent");
        awaitInvite("after silent");
        // Notification 514 still shows the earlier EVENT push, so the silent push did not replace
        // it.
        assertEquals("EVENT title", shadowOf(notifications()).getNotification(514).extras
                .getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void heartbeatAnswered401SendsTheUserToLogin() throws Exception {
        EventBusUtils.register(this);
        awaitInvite("connected");
        final boolean[] ended = new boolean[1];
        // Ends the session on the server with the test's own token; onError does nothing, so a
        // failed logout leaves ended false.
        CHDZService.getInstance().logout(token.getAccess_token(), token.getUuid(),
                new CHDZService.onRequestCallback<String>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        ended[0] = true;
                    }
                });
        TestSupport.waitUntil(() -> ended[0]);
        // Another device takes the MQTT client id over: the service's connection is lost.
        publisher.disconnect();
        publisher.close();
        // The publisher reconnects under the id the service uses, which drops the service's
        // connection; the service's next heartbeat with the revoked token gets a 401.
        publisher = new MqttClient("tcp://127.0.0.1:1883", USER + "_mpsApp", new MemoryPersistence());
        publisher.connect();
        TestSupport.nextStartedActivity(LoginActivity.class);
        assertEquals(TestSupport.app().getString(R.string.toast_offline), TestSupport.latestToast());
        // The token must be gone both from memory and from the ACache entry.
        assertNull(Globals.getAccessToken());
        assertNull(ACache.get(TestSupport.app()).getAsObject("access_token"));
    }
}

/*
 * Runs a background service that, once an access token exists, sets up MQTT messaging, location
 * tracking, periodic heartbeats and the conference SDK. onCreate builds and initialises the four
 * helpers, then passes the server configuration to MQTT and to conference login. Later start
 * requests, including those from the heartbeat alarm, reconnect MQTT if it has dropped. An
 * off-line event clears the session, returns to the login screen and stops the service, and
 * onDestroy tears the helpers down.
 */
package com.evlerex.zhzz.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.ServerConfig;
import com.evlerex.zhzz.login.LoginActivity;
import com.evlerex.zhzz.service.business.ESdkBLL;
import com.evlerex.zhzz.service.business.HeartBeatBLL;
import com.evlerex.zhzz.service.business.LocationBLL;
import com.evlerex.zhzz.service.business.MqttBLL;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.ActivityCollector;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZHZZService extends Service {
    public static final String TAG = ZHZZService.class.getCanonicalName();
    private AccessToken mAccessToken;
    private MqttBLL mMqttBLL;
    private HeartBeatBLL mHeartBeatBLL;
    private LocationBLL mLocationBLL;
    private ESdkBLL mEsdkBLL;

    public ZHZZService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // Without a token nothing is built and the service stops itself, so every helper field
        // stays null.
        if (Globals.getAccessToken() == null) {
            stopSelf();
        } else {
            initial();
        }
    }

    @SuppressLint("HardwareIds")
    private void initial() {
        mMqttBLL = new MqttBLL(this);
        mMqttBLL.init();

        mLocationBLL = new LocationBLL(this);
        mLocationBLL.init();

        mHeartBeatBLL = new HeartBeatBLL(this);
        mHeartBeatBLL.init();

        mEsdkBLL = new ESdkBLL(this);
        mEsdkBLL.init();

        mAccessToken = Globals.getAccessToken();
        queryServerConfig();
        mHeartBeatBLL.start();
        EventBusUtils.register(this);
    }

    /**
     * With no cached config, the config is fetched, stored in Globals and used to start MQTT and
     * conference login; a failure is only logged. With a cached config only conference login runs
     * here, and onStartCommand, which follows onCreate, starts MQTT.
     */
    private void queryServerConfig() {
        if (Globals.getServerConfig() == null) {
            CHDZService.getInstance().queryServerConfig(mAccessToken.getAccess_token(), new CHDZService.onRequestCallback<ServerConfig>() {
                @Override
                public void onSuccess(ServerConfig result) {
                    Globals.setServerConfig(result);
                    mMqttBLL.startConnection(result);
                    mEsdkBLL.doLogin(result);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "queryServerConfig failed. " + e);
                }
            });
        } else {
            mEsdkBLL.doLogin(Globals.getServerConfig());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand.");
        // Nothing is initialised when the service was started without an access token
        if (mMqttBLL != null && !mMqttBLL.isConnected() && Globals.getServerConfig() != null) {
            mMqttBLL.startConnection(Globals.getServerConfig());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // mEsdkBLL is assigned last in initial, so when it is non-null the other three helpers
        // exist as well.
        if (mEsdkBLL != null) {
            mHeartBeatBLL.stop();
            mLocationBLL.onDestroy();
            mMqttBLL.onDestroy();
            mEsdkBLL.onDestroy();
        }
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(EventMessage<String> message) {

        if (message.getCode() == EventCode.EVENT_OFF_LINE) {
            logout(message.getData());
        }

    }

    /**
     * Globals and the cached token are cleared before the login screen opens, so a later start of
     * this service finds no token. NEW_TASK is needed to start an activity from a service.
     * stopSelf then leads to onDestroy, which stops the helpers.
     */
    private void logout(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        ActivityCollector.removeAllActivity();
        Globals.setServerConfig(null);
        Globals.setAccessToken(null);
        ACache.get(this).remove("access_token");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }
}

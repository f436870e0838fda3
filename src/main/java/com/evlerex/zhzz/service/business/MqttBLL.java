/*
 * Keeps one MQTT session alive for the logged-in user. startConnection validates the server
 * config, builds the broker URL and client id, and connects; when the connect succeeds, the shared
 * listener subscribes the topics and starts a new MqttReceiverThread, and messageArrived hands
 * each message to that thread's queue. When the connection is lost with a cause, the receiver
 * thread is stopped and a heartbeat carrying the last location is sent through CHDZService; the
 * result either posts an offline event or triggers a reconnect. init must run before a connect
 * succeeds, because subscribeTopic and connectionLost read mDeviceId and mAccessToken, and
 * onDestroy tears everything down.
 */
package com.evlerex.zhzz.service.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.mqtt.MqttManager;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.HeartBeat;
import com.evlerex.rxjava.bean.ServerConfig;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.SharePreferenceUtil;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Registered as the Paho callback in startConnection, so connection loss, incoming messages and
 * delivery acknowledgements all arrive here.
 */
public class MqttBLL implements MqttCallback {
    private static final String TAG = MqttBLL.class.getSimpleName();


    private Context mContext;
    /**
     * Null until startConnection passes its checks, and reset to null by onDestroy.
     */
    private MqttManager mMqttManager;
    private String mDeviceId;
    private AccessToken mAccessToken;
    /**
     * A new thread is created on each successful connect and cleared on connection loss or
     * destroy.
     */
    private MqttReceiverThread mReceiveThread;

    public MqttBLL(Context context) {
        mContext = context;
    }

    public boolean isConnected() {
        // No manager exists before startConnection or after onDestroy, so this reports not
        // connected.
        if (mMqttManager == null) {
            return false;
        }
        return mMqttManager.isConnected();
    }

    public void reConnect() {
        // Needs a manager from startConnection. It reuses the same listener, so a successful
        // reconnect subscribes again and starts a fresh receiver thread.
        mMqttManager.reConnect(iMqttActionListener);
    }

    public void startConnection(ServerConfig serverConfig) {
        if (TextUtils.isEmpty(serverConfig.getMqttConnect())) {
            Toast.makeText(mContext, "Mqtt服务无法启动，地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(serverConfig.getMqttAccount()) || TextUtils.isEmpty(serverConfig.getMqttPassword())) {
            Log.e(TAG, "mqtt account or password is null");
            return;
        }
        // A manager that exists but is disconnected is replaced below by a new instance rather
        // than reused.
        if (mMqttManager != null && mMqttManager.isConnected()) {
            Log.e(TAG, "mqtt is already connected.");
            return;
        }

        String brokerUrl = "tcp://" + serverConfig.getMqttConnect();
        // The same "<loginName>_mpsApp" string is used as the user topic in subscribeTopic and in
        // MqttEventHandler.
        String clientId = SharePreferenceUtil.getLoginName(mContext) + "_mpsApp";

        mMqttManager = new MqttManager(mContext.getApplicationContext());
        mMqttManager.initial(brokerUrl, clientId);
        // Set before connecting so that callbacks from this connection reach this object.
        mMqttManager.setCallback(this);
        mMqttManager.doClientConnection(serverConfig.getMqttAccount(),
                serverConfig.getMqttPassword(), iMqttActionListener);
        Log.i(TAG, "startMqttConnection");
    }

    /**
     * For example, login "user1" and device id "abc" give the topics "user1_mpsApp",
     * "abc@user1_mpsApp", plus any topics from the access token.
     */
    private void subscribeTopic() {
        String TOPIC = SharePreferenceUtil.getLoginName(mContext) + "_mpsApp";
        final ArrayList<String> list = new ArrayList<>();
        list.add(TOPIC);
        list.add(mDeviceId + "@" + TOPIC);
        List<String> topics = mAccessToken.getTopics();
        // A null or empty list from the token adds nothing, and only the two built-in topics are
        // subscribed.
        if (topics != null && topics.size() > 0) {
            // 附加订阅的主题
            list.addAll(topics);
        }
        mMqttManager.subscribe(list.toArray(new String[0]));
    }


    @SuppressLint("HardwareIds")
    public void init() {
        mDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        mAccessToken = Globals.getAccessToken();
    }


    /**
     * Shared by the first connect and by every reconnect path, so each success goes through the
     * same subscribe-and-start sequence.
     */
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            Log.i(TAG, "Mqtt连接成功 ");
            subscribeTopic();
            // The previous thread, if any, was interrupted in connectionLost, so at most one
            // receiver is meant to be running.
            mReceiveThread = new MqttReceiverThread(mContext);
            mReceiveThread.start();
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            Log.e(TAG, "onFailure: " + throwable);
        }
    };

    @Override
    public void connectionLost(Throwable cause) {
        // Interrupting makes the thread's blocking take throw, which ends its loop.
        if (mReceiveThread != null) {
            mReceiveThread.interrupt();
            mReceiveThread = null;
        }

        // A null cause is treated as a disconnect that needs no recovery, so no heartbeat is sent
        // and no reconnect is made.
        if (cause == null) {
            Log.e(TAG, "connectionLost, No need reconnect.");
            return;
        }
        Log.e(TAG, "connectionLost: " + cause);


        // The location fields are set only when a last location is known; otherwise they keep
        // whatever HeartBeat's constructor gives.
        HeartBeat heartBeat = new HeartBeat();
        Location locationInfo = Globals.getLocation();
        if (locationInfo != null) {
            heartBeat.getLocation().setLat(locationInfo.getLatitude());
            heartBeat.getLocation().setLon(locationInfo.getLongitude());
        }

        // serializeNulls makes null fields appear as JSON null instead of being omitted from the
        // heartbeat body.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String param = gson.toJson(heartBeat);
        CHDZService.getInstance().startBeatHeart(mAccessToken.getAccess_token(),
                mAccessToken.getUuid(), param, new CHDZService.onRequestCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                        // A result of 401 posts an offline event and does not reconnect; any other
                        // code reconnects.
                        if (data.intValue() == 401) {
                            //服务器提示登陆过期了， token已过期，通知重新登陆(事件处理)
                            EventBusUtils.post(new EventMessage<>(EventCode.EVENT_OFF_LINE, mContext.getString(R.string.toast_offline)));
                        } else {
                            mMqttManager.reConnect(iMqttActionListener);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // A failed heartbeat request still leads to a reconnect attempt.
                        mMqttManager.reConnect(iMqttActionListener);
                    }
                });
    }


    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Handling is moved off the Paho callback thread, but put in putData blocks this callback
        // while the queue holds 100 entries.
        mReceiveThread.putData(topic, message);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        try {
            // The payload is decoded with the platform default charset, for logging only.
            String message = new String(token.getMessage().getPayload());
            Log.i(TAG, "deliveryComplete:" + message);
        } catch (MqttException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Both references are nulled, so isConnected returns false afterwards and startConnection will
     * build a new manager.
     */
    public void onDestroy() {
        if (mMqttManager != null) {
            mMqttManager.disconnect();
            mMqttManager = null;
        }

        if (mReceiveThread != null) {
            mReceiveThread.interrupt();
            mReceiveThread = null;
        }
    }
}

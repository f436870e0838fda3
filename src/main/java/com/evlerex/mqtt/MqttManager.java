/*
 * Wraps one Paho asynchronous MQTT client per instance and keeps a static map from client id to
 * the live client. Because of that map, initial for an id first closes whatever client any
 * instance registered under it. The expected order is: initial creates the client, setCallback
 * attaches a callback, doClientConnection stores the options and connects, and subscribe works
 * once connected. reConnect reuses the stored options. mConnecting makes isConnected true while a
 * connect runs, and disconnect nulls mClient, so that a connect finishing later closes its own
 * client instead of reporting success.
 */
package com.evlerex.mqtt;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One MQTT client connection (Paho MqttAsyncClient). A broker allows one connection per client
 * id, so creating a client for an id closes the client made earlier for it.
 */
public class MqttManager {
    private static final String TAG = MqttManager.class.getSimpleName();
    private static final int QOS = 1;
    /**
     * Guarded by synchronizing on the map itself; an entry stays until initial replaces it for the
     * same id or disconnect removes it.
     */
    private static final Map<String, MqttAsyncClient> sClients = new HashMap<>();

    /**
     * Volatile because the connect callbacks run on Paho threads and compare it with the client
     * they started.
     */
    private volatile MqttAsyncClient mClient;
    private MqttConnectOptions mOptions;
    private volatile boolean mConnecting;

    /**
     * Messages are kept in memory only, so the context is not needed for storage.
     */
    public MqttManager(Context context) {
    }

    /**
     * @param brokerUrl "tcp://host:port"
     */
    public void initial(String brokerUrl, String clientId) {
        synchronized (sClients) {
            // remove returns null for an id not seen before, and close ignores null.
            close(sClients.remove(clientId));
            try {
                // If creation throws, mClient keeps its previous value and nothing is put in the
                // map.
                mClient = new MqttAsyncClient(brokerUrl, clientId, new MemoryPersistence());
                sClients.put(clientId, mClient);
            } catch (MqttException e) {
                Log.e(TAG, "create client failed: " + e);
            }
        }
    }

    public void setCallback(MqttCallback callback) {
        if (mClient != null) {
            mClient.setCallback(callback);
        }
    }

    public void doClientConnection(String userName, String password, IMqttActionListener listener) {
        mOptions = new MqttConnectOptions();
        // With a clean session the broker keeps no subscriptions across connections, so topics
        // have to be subscribed again after each connect.
        mOptions.setCleanSession(true);
        // Both values are in seconds: give up connecting after 10, ping every 60.
        mOptions.setConnectionTimeout(10);
        mOptions.setKeepAliveInterval(60);
        mOptions.setUserName(userName);
        mOptions.setPassword(password.toCharArray());
        connect(listener);
    }

    /**
     * True also while a connect is in progress: Paho can't stop one, so no second client may be
     * started for the id meanwhile.
     */
    public boolean isConnected() {
        return mClient != null && (mConnecting || mClient.isConnected());
    }

    /**
     * Connects again with the options of the first connection, unless already connected.
     */
    public void reConnect(IMqttActionListener listener) {
        if (mOptions != null && !isConnected()) {
            connect(listener);
        }
    }

    private void connect(final IMqttActionListener listener) {
        // Captured so the callback can tell whether mClient was replaced or nulled while
        // connecting.
        final MqttAsyncClient client = mClient;
        if (client == null) {
            return;
        }
        mConnecting = true;
        try {
            client.connect(mOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    mConnecting = false;
                    if (client != mClient) {
                        close(client); // disconnect() came while connecting
                        return;
                    }
                    listener.onSuccess(token);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    // Clearing the flag lets isConnected turn false, so reConnect can try again.
                    mConnecting = false;
                    listener.onFailure(token, exception);
                }
            });
        } catch (MqttException e) {
            // Only logged here; the listener gets no call in this case.
            mConnecting = false;
            Log.e(TAG, "connect failed: " + e);
        }
    }

    public void subscribe(String[] topics) {
        if (mClient == null) {
            return;
        }
        // Every topic is subscribed at QOS 1 (at least once delivery).
        int[] qos = new int[topics.length];
        Arrays.fill(qos, QOS);
        try {
            mClient.subscribe(topics, qos);
            Log.i(TAG, "subscribed " + Arrays.toString(topics));
        } catch (MqttException e) {
            Log.e(TAG, "subscribe failed: " + e);
        }
    }

    public void disconnect() {
        synchronized (sClients) {
            if (mClient != null) {
                // Removed by value, since the instance does not keep its client id.
                sClients.values().remove(mClient);
            }
            close(mClient);
            mClient = null;
        }
    }

    private static void close(MqttAsyncClient client) {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                // A quiesce time of 0 means no wait for work in progress, and the disconnect may
                // take up to 1000 ms; close(true) then forces the client's resources to be
                // released.
                client.disconnectForcibly(0, 1000);
            }
            client.close(true);
        } catch (MqttException e) {
            Log.e(TAG, "close failed: " + e);
        }
    }
}

// Stand-in for the Huawei eSDK LocBroadcast (in-process broadcasts of the SDK layer), delivering each action on the main thread.
package com.huawei.opensdk.commonservice.localbroadcast;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocBroadcast {
    private static final LocBroadcast INSTANCE = new LocBroadcast();

    private final Map<String, List<LocBroadcastReceiver>> mReceivers = new HashMap<>();

    public static LocBroadcast getInstance() {
        return INSTANCE;
    }

    /**
     * A receiver registered twice for an action still gets it once.
     */
    public synchronized void registerBroadcast(LocBroadcastReceiver receiver, String[] actions) {
        for (String action : actions) {
            List<LocBroadcastReceiver> receivers = mReceivers.get(action);
            if (receivers == null) {
                receivers = new ArrayList<>();
                mReceivers.put(action, receivers);
            }
            if (!receivers.contains(receiver)) {
                receivers.add(receiver);
            }
        }
    }

    public synchronized void unRegisterBroadcast(LocBroadcastReceiver receiver, String[] actions) {
        for (String action : actions) {
            List<LocBroadcastReceiver> receivers = mReceivers.get(action);
            if (receivers != null) {
                receivers.remove(receiver);
            }
        }
    }

    /**
     * Queues the action on the main thread; it reaches the receivers registered for it at delivery
     * time. Returns false when nobody is registered for it now.
     */
    public boolean sendBroadcast(final String action, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (LocBroadcastReceiver receiver : receiversOf(action)) {
                    receiver.onReceive(action, data);
                }
            }
        });
        return !receiversOf(action).isEmpty();
    }

    private synchronized List<LocBroadcastReceiver> receiversOf(String action) {
        List<LocBroadcastReceiver> receivers = mReceivers.get(action);
        return receivers == null ? new ArrayList<LocBroadcastReceiver>() : new ArrayList<>(receivers);
    }
}

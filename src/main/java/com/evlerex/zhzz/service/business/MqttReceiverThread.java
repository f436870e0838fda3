/*
 * A single consumer thread that decouples MQTT callbacks from message handling. putData enqueues
 * topic/message pairs into a bounded queue of 100, and run takes them one at a time and passes
 * each to MqttEventHandler.handleEvent. An interrupt ends the loop, while any other exception is
 * logged and the loop continues.
 */
package com.evlerex.zhzz.service.business;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttReceiverThread extends Thread {
    private static final String TAG = MqttReceiverThread.class.getSimpleName();
    private static final int CAPACITY = 100;

    private Context mContext;

    /**
     * Bounded to CAPACITY entries; a producer calling put waits while the queue is full.
     */
    private BlockingQueue<Data> mReceiveDataQueue = new ArrayBlockingQueue<>(CAPACITY);

    static class Data {
        String topic;
        MqttMessage mqttMessage;
    }

    public MqttReceiverThread(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Log.i(TAG, "MqttReceiverThread start. ");
        while (true) {
            try {
                Log.e(TAG, "ReceiveDataQueue size: " + mReceiveDataQueue.size());
                // The size is checked before take. With 100 entries queued, the head is handled
                // and the other 99 are cleared without handling.
                if (mReceiveDataQueue.size() == CAPACITY) {
                    // 队列已满：只处理队首一条，其余丢弃
                    Data data = mReceiveDataQueue.take();
                    mReceiveDataQueue.clear();
                    MqttEventHandler.handleEvent(mContext, data.topic, data.mqttMessage);
                } else {
                    Data data = mReceiveDataQueue.take();
                    MqttEventHandler.handleEvent(mContext, data.topic, data.mqttMessage);
                }

            } catch (InterruptedException e) {
                // Raised when MqttBLL interrupts the thread, usually while it waits in take; this
                // ends the thread.
                Log.e(TAG, "MqttReceiverThread InterruptedException: " + e);
                break;
            } catch (Exception e) {
                // Any other failure, such as a JSON parse error in handleEvent, skips only the
                // current item.
                Log.e(TAG, "MqttReceiverThread handle error, maybe data format is wrong?");
            }
        }
        Log.e(TAG, "MqttReceiverThread thread end");
    }

    public void putData(String topic, MqttMessage mqttMessage) {
        Data data = new Data();
        data.topic = topic;
        data.mqttMessage = mqttMessage;
        try {
            // put waits for free space; if the calling thread is interrupted, the catch logs it
            // and this message is lost.
            mReceiveDataQueue.put(data);
        } catch (Exception e) {
            Log.e(TAG, "put data into queue failed: " + e);
        }
        Log.e(TAG, "put data into data queue.");
    }
}

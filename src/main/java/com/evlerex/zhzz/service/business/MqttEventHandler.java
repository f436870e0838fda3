/*
 * Decodes MQTT payloads as protobuf PushMessage values and turns them into notifications or
 * event-bus events. handleEvent rebuilds the two subscription topics that MqttBLL uses from the
 * login name and ANDROID_ID, then routes by topic. "news/advisory" becomes a news notification,
 * the device-bound and user topics go to handleMsgType, and any other topic is ignored.
 * handleMsgType picks a notification ID per message type or posts a conference invite, and
 * createNotification parses the content JSON as PushContent and builds the page URL under
 * H5Urls.BASE_URL.
 */
package com.evlerex.zhzz.service.business;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.evlerex.common.proto.PushMessageProto;
import com.evlerex.mqtt.bean.PushContent;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.conference.ConferenceActivity;
import com.evlerex.zhzz.conference.bean.ConfInviteParam;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.utils.ActivityCollector;
import com.evlerex.zhzz.utils.NotificationUtil;
import com.evlerex.zhzz.utils.SharePreferenceUtil;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;

import org.eclipse.paho.client.mqttv3.MqttMessage;

class MqttEventHandler {
    private static final String TAG = MqttEventHandler.class.getSimpleName();

    /**
     * notifyID starts at 513, so unrecognised types share that ID with PUBLISH_RECORD. For
     * example, "ALARM" sets 515, and "FOO" falls to default with 513.
     */
    private static void handleMsgType(Context context, PushMessageProto.PushMessage message) {
        Log.e(TAG, "handleMsgType:" + message.getMessageType());
        String content = message.getContent();
        int notifyID = 513;
        switch (message.getMessageType()) {
            case "PUBLISH_RECORD":// 有新的信息推送
                notifyID = 513;
                createNotification(context, notifyID, content);
                break;
            case "EVENT":// 有新的事件数据推送
                notifyID = 514;
                createNotification(context, notifyID, content);
                break;
            case "ALARM":// 有新的告警推送
                notifyID = 515;
                createNotification(context, notifyID, content);
                break;
            case "MISSION":// 有新的调度任务推送
                notifyID = 516;
                createNotification(context, notifyID, content);
                break;
            case "JOIN_CONFERENCE":// 有新的会议通知
                Log.i(TAG, "MQTT_CALL_COMING");
                // If the conference screen is already open, the invite is dropped and no event is
                // posted.
                if (ActivityCollector.isActivityExist(ConferenceActivity.class)) {
                    return;
                }
                Gson gson = new Gson();
                // The content is parsed as ConfInviteParam JSON and posted on the event bus, where
                // subscribers handle the incoming call.
                ConfInviteParam confInvite = gson.fromJson(content, ConfInviteParam.class);
                EventBusUtils.post(new EventMessage<>(EventCode.EVENT_ESDK_CALL_COMING_INFO, confInvite));
                break;
            // OFFLINE messages produce neither a notification nor an event.
            case "OFFLINE":// 设备离线
                break;
            default:
                createNotification(context, notifyID, content);
                break;
        }
    }

    private static void createNotification(Context context, int notifyID, String content) {
        Gson gson = new Gson();
        // The content is expected to be PushContent JSON. A Gson parse error is not caught here
        // and reaches the receiver thread's catch.
        PushContent pushContent = gson.fromJson(content, PushContent.class);
        String url = pushContent.getUrl();

        // Only one leading separator is removed, keeping the path relative before it is appended:
        // "/a/b" becomes "a/b", and "//a" becomes "/a".
        if (!TextUtils.isEmpty(url) && url.startsWith(File.separator)) {
            // 服务器返回的url以"/"开头
            url = url.substring(1);
        }
        String pageUrl = H5Urls.BASE_URL + url;
        NotificationUtil.showPushNotify(context, notifyID, pushContent.getTitle(), pushContent.getBody(), pageUrl);
    }

    /**
     * Returns an empty string when the payload is not a valid PushMessage.
     */
    static String getMessageType(MqttMessage mqttMessage) {
        String messageType = "";
        try {
            byte[] data = mqttMessage.getPayload();
            PushMessageProto.PushMessage pushMessage = PushMessageProto.PushMessage.parseFrom(data);
            messageType = pushMessage.getMessageType();
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "InvalidProtocolBufferException:" + e);
        }
        return messageType;
    }

    static void handleEvent(Context context, String topic, MqttMessage mqttMessage) {
        // The topics are recomputed on every message, so they follow the current login name.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String TOPIC = SharePreferenceUtil.getLoginName(context) + "_mpsApp";
        String BIND_DEVICE_TOPIC = deviceId + "@" + TOPIC;
        // This string is built only for the log line; parsing below uses the raw bytes.
        String message = new String(mqttMessage.getPayload());
        Log.e(TAG, "messageArrived:" + message + ", topic: " + topic + ", isRetained: " + mqttMessage.isRetained());
        try {
            byte[] data = mqttMessage.getPayload();
            PushMessageProto.PushMessage pushMessage = PushMessageProto.PushMessage.parseFrom(data);
            // The news topic is checked first. Compared with createNotification, the resource
            // string takes the title argument and the pushed title takes the body argument.
            if (topic.equals("news/advisory")) {
                // 新闻推送
                int notifyID = 512;
                String appName = context.getString(R.string.info_square_latest_news);
                String content = pushMessage.getContent();

                Gson gson = new Gson();
                PushContent pushContent = gson.fromJson(content, PushContent.class);
                String url = pushContent.getUrl();

                if (!TextUtils.isEmpty(url) && url.startsWith(File.separator)) {
                    url = url.substring(1);
                }
                url = H5Urls.BASE_URL + url;
                NotificationUtil.showPushNotify(context, notifyID, appName, pushContent.getTitle(), url);
            } else if (topic.equals(BIND_DEVICE_TOPIC)) {
                handleMsgType(context, pushMessage);
            } else if (topic.equals(TOPIC)) {
                handleMsgType(context, pushMessage);
            }
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "InvalidProtocolBufferException:" + e);
        }
    }
}

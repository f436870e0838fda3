/*
 * Posts notifications on a single channel: pushed messages whose tap opens H5Activity, and an
 * ongoing notice while recording. Both posting paths go through getManager, which creates the
 * channel on Android O and above before returning the manager. cancelNotify skips that step, since
 * removing a notification needs no channel. Push ids come from the caller and the recording notice
 * uses 256, so any notification can be removed by passing its id to cancelNotify.
 */
package com.evlerex.zhzz.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.h5.H5Activity;

/**
 * Status-bar notifications: pushed messages (a tap opens their page) and the ongoing video
 * recording.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "zhzz_notify";
    private static final int RECORDING_NOTIFY_ID = 256;

    private static NotificationManager getManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every call; creating it again with the same id keeps the
        // existing channel and does not reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notify_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }

    /**
     * Shows a pushed message unless the user turned notifications off (SystemSettingActivity).
     * A tap opens url in H5Activity with title as its title bar.
     */
    public static void showPushNotify(Context context, int id, String title, String text, String url) {
        if (!SharePreferenceUtil.isNotificationEnabled(context)) {
            return;
        }
        NotificationManager manager = getManager(context);
        if (manager == null) {
            return;
        }
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("extra_web_url", url);
        intent.putExtra("extra_title_bar", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id doubles as the request code, so pushes with different ids keep their
        // own url and title. With FLAG_UPDATE_CURRENT, a new push with the same id rewrites the
        // extras of the pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(pendingIntent);
        // Posting again with an id already shown replaces that notification instead of adding a
        // second one.
        manager.notify(id, builder.build());
    }

    /**
     * Ongoing notification (id 256) while a live video is recorded; removed with cancelNotify.
     */
    public static void showRecordingNotify(Context context) {
        NotificationManager manager = getManager(context);
        if (manager == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notify_recording))
                .setOngoing(true);
        manager.notify(RECORDING_NOTIFY_ID, builder.build());
    }

    /**
     * Works for any id, push or recording, and does nothing when the notification service is
     * unavailable.
     */
    public static void cancelNotify(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}

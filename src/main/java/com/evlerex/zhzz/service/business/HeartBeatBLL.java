/*
 * Sends the server a heartbeat with the last known location every three minutes and whenever the
 * screen turns on. init must run before start. start sends one heartbeat at once, registers
 * AlarmReceiver and sets a wake-up alarm. Each alarm sends a heartbeat, restarts ZHZZService and
 * schedules the next alarm, forming a chain. stop breaks the chain by cancelling the alarm and
 * unregistering the receiver.
 */
package com.evlerex.zhzz.service.business;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.HeartBeat;
import com.evlerex.zhzz.service.ZHZZService;
import com.evlerex.zhzz.utils.Globals;
import com.google.gson.GsonBuilder;

public class HeartBeatBLL {
    private static final String TAG           = HeartBeatBLL.class.getSimpleName();
    /**
     * Private broadcast action for the alarm, built from the class name.
     */
    private static final String HEARTBEAT_SENDER    = TAG + ".heartbeatSender.";
    /**
     * 3 * 60 * 1000 = 180000 ms, the gap between alarm-driven heartbeats.
     */
    private static final long   KEEP_ALIVE        = 3 * 60 * 1000L;
    private              Context mContext;
    private              AccessToken mAccessToken;
    private PendingIntent   pendingIntent;
    private BroadcastReceiver alarmReceiver;
    /**
     * Lets stop run its cleanup only once per start.
     */
    private volatile boolean hasStarted = false;

    public HeartBeatBLL(Context context) {
        this.mContext = context;
    }

    private void startHeart() {
        final HeartBeat heartBeat = new HeartBeat();
        Location location = Globals.getLocation();
        if (location != null) {
            heartBeat.getLocation().setLat(location.getLatitude());
            heartBeat.getLocation().setLon(location.getLongitude());
        }
        // serializeNulls writes fields that are null as explicit JSON nulls instead of dropping
        // them.
        final String json = new GsonBuilder().serializeNulls().create().toJson(heartBeat);

        // Uses the token captured in init, so init must run first or this throws
        // NullPointerException.
        CHDZService.getInstance().startBeatHeart(mAccessToken.getAccess_token(), mAccessToken.getUuid(), json);
    }

    public void init() {
        mAccessToken = Globals.getAccessToken();
        alarmReceiver = new AlarmReceiver();
    }

    public void start() {
        Log.d(TAG, "Register alarmreceiver to HEARTBEAT_SENDER");
        startHeart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(HEARTBEAT_SENDER);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(alarmReceiver, filter);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action. Each
        // schedule call therefore replaces the pending alarm, and the cancel in stop matches it.
        pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(HEARTBEAT_SENDER),
                PendingIntent.FLAG_UPDATE_CURRENT);
        schedule(KEEP_ALIVE);
        hasStarted = true;
    }

    public void stop() {
        Log.d(TAG, "Unregister alarmreceiver to HEARTBEAT_SENDER");
        if (hasStarted) {
            if (pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }
            // Cleared before unregistering, so a second stop does nothing.
            hasStarted = false;
            try {
                mContext.unregisterReceiver(alarmReceiver);
            } catch (IllegalArgumentException e) {
                //Ignore unregister errors.
            }
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private void schedule(long delayInMilliseconds) {
        // Uses wall-clock time because the alarms are RTC_WAKEUP; a call at time T fires at T +
        // 180000 ms.
        long nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;
        Log.d(TAG, "Schedule next alarm at " + nextAlarmInMilliseconds);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // In SDK 23 and above, dosing will prevent setExact, setExactAndAllowWhileIdle will force
            // the device to run this task whilst dosing.
            Log.d(TAG, "Alarm schedule using setExactAndAllowWhileIdle, next: " + delayInMilliseconds);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "Alarm schedule using setExact, delay: " + delayInMilliseconds);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
        }
    }

    class AlarmReceiver extends BroadcastReceiver {
        private final String           wakeLockTag = TAG + ".client.";
        private       PowerManager.WakeLock wakelock;

        @Override
        @SuppressLint({"Wakelock", "WakelockTimeout"})
        public void onReceive(Context context, Intent intent) {

            // A screen-on event only sends a heartbeat and leaves the alarm chain as it is.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                startHeart();

            } else {
                // Keep the CPU awake while the heartbeat is sent and the next alarm is scheduled.
                Log.d(TAG, "HeartBeat at:" + System.currentTimeMillis());
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
                wakelock.acquire();
                startHeart();
                // Starting the service again runs its onStartCommand, which reconnects MQTT if it
                // has dropped.
                mContext.startService(new Intent(mContext, ZHZZService.class));
                wakelock.release();
                // Exact alarms fire once, so the next one is set here to keep the three-minute
                // cycle going.
                schedule(KEEP_ALIVE);

            }
        }
    }
}

/*
 * Holds a static list of live activities guarded by the class lock, which every synchronized
 * method here shares. removeAllActivity empties the list and finishes the activities it held.
 * isActivityExist looks for a live instance of one exact class. isServiceRunning asks
 * ActivityManager about a service by its class name.
 */
package com.evlerex.zhzz.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities (BaseActivity adds and removes itself) so they can be closed
 * all at once, e.g. on logout.
 */
public class ActivityCollector {
    private static final List<Activity> sActivities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        sActivities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    /**
     * Finishes every open activity, the caller's too.
     */
    public static void removeAllActivity() {
        List<Activity> activities;
        synchronized (ActivityCollector.class) {
            // The list is copied and cleared under the lock and the activities are finished
            // outside it, so removeActivity calls made while they close cannot change the list
            // being looped over.
            activities = new ArrayList<>(sActivities);
            sActivities.clear();
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static synchronized boolean isActivityExist(Class<?> clazz) {
        for (Activity activity : sActivities) {
            // The classes must match exactly, so an instance of a subclass does not count;
            // activities that are already finishing are ignored.
            if (activity.getClass() == clazz && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // className must be the full class name; on Android 8.0 and later the system reports
            // only this app's own services.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}

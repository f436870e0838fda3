/*
 * Registers one listener for position updates from the GPS and network providers, and reads their
 * newest last-known fix. registerLocationListener keeps the LocationManager it used in a field.
 * unregisterListener removes updates through that same manager, so it does nothing until a
 * registration has got past the permission check. Register and unregister are synchronized on the
 * single shared instance. requestCurrentLocation looks up its own manager and touches no shared
 * state.
 */
package com.evlerex.zhzz.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Position updates from the GPS and network providers. Without the location permission nothing
 * is registered and no position is returned.
 */
public class GPSUtils {
    private static final String TAG = "GPSUtils";
    /**
     * Each provider is asked for updates no more often than every 30 000 ms, and only after a move
     * of at least 10 m.
     */
    private static final long MIN_TIME_MS = 30 * 1000;
    private static final float MIN_DISTANCE_M = 10;
    /**
     * Order decides ties in requestCurrentLocation: only a strictly newer time replaces the best
     * fix, so a GPS fix wins over a network fix with the same time.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final GPSUtils sInstance = new GPSUtils();

    private LocationManager mLocationManager;

    private GPSUtils() {
    }

    public static GPSUtils getInstance() {
        return sInstance;
    }

    /**
     * Either permission is enough, so coarse location alone lets both methods proceed.
     */
    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized void registerLocationListener(Context context, LocationListener listener) {
        if (!hasPermission(context)) {
            Log.e(TAG, "no location permission, updates not requested");
            return;
        }
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            return;
        }
        for (String provider : PROVIDERS) {
            // Providers the device does not have are skipped; requestLocationUpdates throws
            // IllegalArgumentException for an unknown provider.
            if (!mLocationManager.getAllProviders().contains(provider)) {
                continue;
            }
            try {
                // Callbacks run on the main looper whatever thread registers, and the same
                // listener receives fixes from both providers.
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                // Each provider is requested on its own, so a SecurityException for one still lets
                // the other be requested.
                Log.e(TAG, "requestLocationUpdates " + provider + " failed: " + e);
            }
        }
    }

    /**
     * The newest last-known position of the providers, or null.
     */
    public Location requestCurrentLocation(Context context) {
        if (!hasPermission(context)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // Null fixes are ignored. For example, a GPS fix at time 1000 and a network fix at
                // 1500 return the network fix.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // IllegalArgumentException covers a provider the device lacks, since this loop,
                // unlike registration, does not check getAllProviders.
                Log.e(TAG, "getLastKnownLocation " + provider + " failed: " + e);
            }
        }
        return best;
    }

    /**
     * removeUpdates drops the listener from every provider it was registered with in one call.
     */
    public synchronized void unregisterListener(LocationListener listener) {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(listener);
        }
    }
}

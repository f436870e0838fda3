/*
 * Keeps the shared location in Globals current, which the heartbeat reads, by listening for fixes
 * through GPSUtils.
 */
package com.evlerex.zhzz.service.business;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.evlerex.zhzz.utils.GPSUtils;
import com.evlerex.zhzz.utils.Globals;

public class LocationBLL implements LocationListener {

    private Context mContext;

    public LocationBLL(Context context) {
        this.mContext = context;
    }


    /**
     * Registers for updates and also seeds Globals with an immediate location, so a heartbeat has
     * a position before the first fix arrives.
     */
    public void init() {
        GPSUtils.getInstance().registerLocationListener(mContext, this);
        Location lastKnown = GPSUtils.getInstance().requestCurrentLocation(mContext);
        if (lastKnown != null) {
            Globals.updateLocation(lastKnown);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Globals.updateLocation(location);
    }

    /**
     * Undoes the registration made in init, so no further fixes reach Globals.
     */
    public void onDestroy() {
        GPSUtils.getInstance().unregisterListener(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

}

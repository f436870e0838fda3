package com.evlerex.rxjava.bean;

/**
 * Heartbeat body: the last known position, null while none is known.
 */
public class HeartBeat {
    private LocationBean location = new LocationBean();

    public LocationBean getLocation() {
        return location;
    }

    public static class LocationBean {
        private Double lat;
        private Double lon;

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }
    }
}

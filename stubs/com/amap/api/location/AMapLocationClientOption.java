/*
 * Stand-in for the AMap location SDK's client options: only the ones the app sets.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    boolean needAddress;
    boolean gpsFirst;
    boolean onceLocation;

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }
}

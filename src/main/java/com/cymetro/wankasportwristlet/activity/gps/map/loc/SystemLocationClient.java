/*
 * Implements ILocationClient directly on the Android LocationManager. It takes fixes from both the
 * GPS and network providers every 5000 ms with no minimum distance. Each fix is reported through
 * callback with a one-off used-satellite count from GpsStateHelper and a GPS flag.
 */
package com.cymetro.wankasportwristlet.activity.gps.map.loc;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.cymetro.wankasportwristlet.util.L;

public class SystemLocationClient extends ILocationClient.ALocationClient implements LocationListener, GpsStatus.Listener {

    private final LocationManager mMg;

    public SystemLocationClient(Context context, MyLocationChangeListener myLocationChangeListener) {
        super(myLocationChangeListener);
        mMg = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void start() {
        mMg.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
        mMg.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, this);
    }

    @Override
    public void stop() {
        // One removeUpdates call cancels both provider requests, since they share this listener.
        mMg.removeUpdates(this);
    }

    @Override
    public void requestOnceLocation() {
        mOnceFlag = true;
        start();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        // In one-shot mode the first non-null fix from either provider stops updates and is still
        // reported. isGps is true only for fixes from GPS_PROVIDER, so network fixes report false
        // even when satellites are in use.
        if (mOnceFlag) {
            mOnceFlag = false;
            //only once
            stop();
        }
        //通知变化
        callback(location, GpsStateHelper.computeUsedGpsCount(mMg), location.getProvider().equals(LocationManager.GPS_PROVIDER));
    }

    /**
     * Provider status changes are only logged.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        L.life();
    }

    @Override
    public void onProviderEnabled(String provider) {
        L.life();
    }

    @Override
    public void onProviderDisabled(String provider) {
        L.life();
    }

    @Override
    public void onGpsStatusChanged(int event) {

    }
}

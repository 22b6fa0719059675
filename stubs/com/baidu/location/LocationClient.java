// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): takes fixes from the
// platform LocationManager's GPS provider every scan span and hands them on as BDLocations.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
    private final LocationManager mManager;
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    public LocationClient(Context context) {
        mManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            // Only the GPS provider is used, and a scan span of 0 is passed on as continuous
            // updates, while the Baidu SDK locates once for a span under 1000 ms.
            mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mOption.scanSpan, 0, this,
                    Looper.getMainLooper());
        }
    }

    public void stop() {
        mStarted = false;
        mManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        BDLocation bd = new BDLocation(location);
        for (BDLocationListener l : new ArrayList<>(mListeners)) {
            l.onReceiveLocation(bd);
        }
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

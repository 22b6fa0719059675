/*
 * Adapts Google Play Services fused location to ILocationClient. start connects a GoogleApiClient
 * and starts a GpsStateHelper for satellite counts. Once connected, onConnected requests updates,
 * and each fix is reported through callback with the helper's used-satellite count. stop
 * disconnects the client and stops the helper.
 */
package com.cymetro.wankasportwristlet.activity.gps.map.loc;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.cymetro.wankasportwristlet.util.L;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GoogleLocationClient extends ILocationClient.ALocationClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * Requests high-accuracy updates every 5000 ms, with the fastest rate also 5000 ms.
     */
    private final LocationRequest LOCATION_REQUEST = LocationRequest.create()//创建LocationRequest
            .setInterval(5000)//定位频率毫秒数
            .setFastestInterval(5000)//最快定位速率毫秒数
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);//精确定位

    private Context mContext;
    private final GoogleApiClient mGoogleApiClient;
    private final GpsStateHelper mGpsStateHelper;

    public GoogleLocationClient(Context context, MyLocationChangeListener myLocationChangeListener) {
        super(myLocationChangeListener);
        mContext = context;
        mGpsStateHelper = new GpsStateHelper(context);
        mGoogleApiClient = new GoogleApiClient.Builder(context, this, this).addApi(LocationServices.API).build();
    }

    @Override
    public void start() {
        mGoogleApiClient.connect();
        mGpsStateHelper.start();
    }

    @Override
    public void stop() {
        mGoogleApiClient.disconnect();
        mGpsStateHelper.stop();
    }

    @Override
    public void requestOnceLocation() {
        mOnceFlag = true;
        start();
    }

    @Override
    public void onConnected(Bundle bundle) {
        L.life();
        // A new listener is registered on every connection, including reconnects after a
        // suspension.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, LOCATION_REQUEST, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location == null) {
                    return;
                }
                // In one-shot mode the first non-null fix stops the client and is still reported.
                // A fix counts as GPS when its accuracy is under 20 meters or at least one
                // satellite is used: accuracy 35 with 0 used satellites gives false, and accuracy
                // 12 gives true.
                if (mOnceFlag) {
                    mOnceFlag = false;
                    //only once
                    stop();
                }
                //通知变化
                callback(location, mGpsStateHelper.getUsedCount(), location.getAccuracy() < 20 || mGpsStateHelper.getUsedCount() > 0);
            }
        });
    }

    /**
     * A suspended connection is reconnected at once, which brings onConnected and a fresh update
     * request.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        L.life();
        mGoogleApiClient.connect();
    }

    /**
     * A failed connection is only logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        L.life();
    }

}

/*
 * Adapts the Baidu location SDK to ILocationClient. The constructor configures and registers a
 * LocationClient, and start and stop switch it on and off. Each fix is converted to an Android
 * Location and reported through callback with its satellite count and a GPS flag.
 */
package com.cymetro.wankasportwristlet.activity.gps.map.loc;

import android.content.Context;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cymetro.wankasportwristlet.util.MapUtil;

public class BaiduLocationClient extends ILocationClient.ALocationClient implements BDLocationListener {

    private final LocationClient mLocClient;

    public BaiduLocationClient(Context context, MyLocationChangeListener myLocationChangeListener) {
        super(myLocationChangeListener);
        // 声明LocationClient类
        mLocClient = new LocationClient(context);
        // 设置定位参数并注册监听函数
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode, device direction, a 5000 ms scan span and "bd09ll" coordinates.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setNeedDeviceDirect(true);
        option.setScanSpan(5000);
        option.setCoorType("bd09ll");
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(this);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation == null) {
            return;
        }
        // In one-shot mode the first non-null fix stops the client and is still reported. isGps is
        // true only when Baidu reports the fix type as TypeGpsLocation.
        if (mOnceFlag) {
            mOnceFlag = false;
            //only once
            stop();
        }
        //BDLocation --> Location
        callback(MapUtil.BDLoc2Loc(bdLocation), bdLocation.getSatelliteNumber(), bdLocation.getLocType() == BDLocation.TypeGpsLocation);
    }

    /**
     * Uses Baidu's DistanceUtil on the two coordinates instead of the base class's
     * Location.distanceTo.
     */
    @Override
    public double distance(Location l1, Location l2) {
        return DistanceUtil.getDistance(new com.baidu.mapapi.model.LatLng(l1.getLatitude(), l1.getLongitude()), new com.baidu.mapapi.model.LatLng(l2.getLatitude(), l2.getLongitude()));
    }

    @Override
    public void start() {
        mLocClient.start();
    }

    @Override
    public void stop() {
        mLocClient.stop();
    }

    @Override
    public void requestOnceLocation() {
        // The flag is set before start so the first fix sees it.
        mOnceFlag = true;
        start();
    }
}

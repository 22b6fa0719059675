/*
 * Stateless location helpers, each working on its own. They check whether Google Play services is
 * available and whether the GPS provider is enabled. They thin long point lists to at most 10000
 * entries. They also convert a Baidu BDLocation to an Android Location, a Location to PointData,
 * and a Location to a readable description string.
 */
package com.cymetro.wankasportwristlet.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.cymetro.wankasportwristlet.activity.gps.PointData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class MapUtil {
    // 显示的最大点数
	private final static int MAX_SHOW_NUM = 10000;
	
    public static boolean isGooglePlayServicesAvailable(Context application) {
        switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(application)) {
        case ConnectionResult.SUCCESS:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Keeps every index-th element, with index = size / 10000 + 1, and rewrites the caller's list
     * in place, so the list must be mutable. For example, 25000 points give index 3 and keep 8334
     * points, and 10001 points give index 2 and keep 5001. The result never exceeds 10000 points.
     */
    public static <T> void limitPointsLessThan10000(List<T> pointList){
    	// Lists of 10000 points or fewer are left untouched.
    	if(pointList.size() > MAX_SHOW_NUM){ // 超过上限时按固定间隔抽取点
    		int index = pointList.size() / MAX_SHOW_NUM + 1;
    		List<T> tempList = new ArrayList<T>();
        	for (int i = 0; i < pointList.size(); i++) {
        		if(i % index == 0){
        			tempList.add(pointList.get(i));
        		}
			}
        	pointList.clear();
        	pointList.addAll(tempList);
    	}
    }
    
	/***
     * 判断gps是否已经开启
     * 
     * @param context
     * @return
     */
    public final static boolean isGpsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        boolean mGpsOpen;
        try {
            // Any exception from the provider query is logged and reported as GPS off, so callers
            // only ever get a boolean.
            mGpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception e) {
            Log.e("gps", "获取Gps权限错误：" + e.getMessage());
            mGpsOpen = false;
        }
        return mGpsOpen;
    }

    public static PointData Loc2Point(Location loc) {
        if (loc == null)
            return null;

        // Only latitude, longitude, accuracy and speed are taken from loc. A null input gives
        // null.
        return new PointData(
                loc.getLatitude(),
                loc.getLongitude(),
                loc.getAccuracy(),
                loc.getSpeed(),
                0);
    }

    public static Location BDLoc2Loc(BDLocation l){
        if(l==null)return null;
        // The provider stays "fused" unless the Baidu type is GPS or network. The radius becomes
        // the accuracy and the direction becomes the bearing. The time is not set.
        Location loc=new Location("fused");
        switch (l.getLocType()){
        case BDLocation.TypeGpsLocation:
            loc.setProvider(LocationManager.GPS_PROVIDER);
            break;
        case BDLocation.TypeNetWorkLocation:
            loc.setProvider(LocationManager.NETWORK_PROVIDER);
            break;
        default:
            break;
        }
        loc.setLatitude(l.getLatitude());
        loc.setLongitude(l.getLongitude());
        loc.setAccuracy(l.getRadius());
        loc.setBearing(l.getDirection());
        loc.setSpeed(l.getSpeed());
        return loc;
    }
    
    /***
	 * 
	 * 将定位信息转换为描述文字
	 * 
	 * @param loc
	 */
    public static String Loc2String(Location loc){
    	// The satellite count comes from the extras key gpsNum and defaults to -1. isGps defaults
    	// to true when the key is absent.
    	return " 时间："+ TimeUtil.long2String(loc.getTime())
              + " 提供者：" + loc.getProvider()
              + " 精度：" + loc.getAccuracy()
              + " 速度：" + loc.getSpeed()
              + " 卫星数：" + loc.getExtras().getInt("gpsNum", -1)
              + " 方位：" + loc.getBearing()
    		  + " 经度：" + loc.getLongitude()
    		  + " 纬度：" + loc.getLatitude()
    		  +" isGps："+loc.getExtras().getBoolean("isGps", true);
    }

}

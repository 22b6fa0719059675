package com.cymetro.wankasportwristlet.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.table.GpsPointManager;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Helpers around the Baidu map and location SDK that build a map view centred on the last stored
 * point and convert location fixes into map types. They also sum path length, compare points,
 * format a fix for logging, encode a bitmap and test whether a point is on the visible map.
 */
public class BaiduMapUtil {

	public static MapView newSimpleMapView(Activity activity) {
		BaiduMapOptions opts = new BaiduMapOptions();
		opts.zoomControlsEnabled(false);
		LatLng ll = GpsPointManager.getLastLL();
		// The tag records whether a stored point was found, so the caller can tell whether the
		// view opened on it or on the SDK default.
		boolean hasLastAddress = ll != null;
		if (hasLastAddress) {
			MapStatus mapStatus = new MapStatus.Builder().target(ll).zoom(19).build();
			opts.mapStatus(mapStatus);
		}
		MapView mMapView = new MapView(activity, opts);
		mMapView.setId(R.id.mapview);
		mMapView.setTag(hasLastAddress);
		return mMapView;
	}

	public static MyLocationData ll2MyLoc(LatLng l) {
		return l == null ? null : new MyLocationData.Builder().latitude(l.latitude).longitude(l.longitude).build();
	}

	public static LatLng BDLoc2LL(BDLocation l) {
		return l == null ? null : new LatLng(l.getLatitude(), l.getLongitude());
	}

	public static MyLocationData BDLoc2MyLoc(BDLocation l) {
		return l == null ? null : new MyLocationData.Builder()
				.accuracy(l.getRadius())
				.direction(l.getDirection())
				.latitude(l.getLatitude())
				.longitude(l.getLongitude())
				.satellitesNum(l.getSatelliteNumber())
				.speed(l.getSpeed())
				.build();
	}

	/**
	 * Sums the distance between each consecutive pair: points A, B, C give d(A,B) + d(B,C), and
	 * fewer than two points give 0.
	 */
	public static double list2Dis(List<LatLng> list) {
		double distance;
		if (list.size() < 2) {
			distance = 0;
		} else {
			distance = 0;
			for (int i = 1; i < list.size(); i++) {
				distance += DistanceUtil.getDistance(list.get(i - 1), list.get(i));
			}
		}
		return distance;
	}

	public static boolean isSameLL(LatLng l1, LatLng l2) {
		// Compares both coordinates with exact double equality, and a null on either side gives
		// false.
		return l1 != null && l2 != null && l1.latitude == l2.latitude && l1.longitude == l2.longitude;
	}

	private static String format = "类型：%s，纬度：%s，经度：%s，精度：%s，卫星：%s，速度：%s，方位：%s，海拔：%s，时间：%s，";

	public static String BDLoc2String(BDLocation ll) {
		// A null fix gives an empty string, and altitude is narrowed to float before formatting.
		return ll == null ? ""
				: String.format(format,
						ll.getLocType(),// 类型
						ll.getLatitude(),// 纬度
						ll.getLongitude(),// 经度
						ll.getRadius(),// 精度
						ll.getSatelliteNumber(),// 卫星
						ll.getSpeed(),// 速度
						ll.getDirection(),// 方向
						(float) ll.getAltitude(),// 海拔
						ll.getTime()// 时间
				);
	}

	public static byte[] BitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	public static boolean isInScreen(MapView mMapView, LatLng p){
		// 获得屏幕宽高
		boolean b = false;
		int screenWidth = mMapView.getWidth();
		int screenHeight = mMapView.getHeight();
		int x = 0, y = 0;
		BaiduMap baiduMap = mMapView.getMap();
		Projection projection = baiduMap.getProjection();
		// Without a projection the result stays false. Otherwise the top-left and bottom-right
		// screen pixels are turned into coordinates, and the point is tested against the box they
		// span.
		if (projection != null) {
			// 获得左上角坐标
			LatLng slt = projection.fromScreenLocation(new Point(x, y));
			// 获得右下角坐标
			LatLng sls = projection.fromScreenLocation(new Point(screenWidth, screenHeight));
			// 创建区域
			LatLngBounds bounds = new LatLngBounds.Builder().include(slt).include(sls).build();
			// 判断点p是否在区域里
			L.p("坐标",slt,sls,bounds.contains(p));
			b=bounds.contains(p);
		}
		 return b;
	}
}

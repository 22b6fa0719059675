/*
 * Chooses between the Google and Baidu map stacks from App.isForeign() and builds the matching map
 * view, map wrapper and location client. A caller creates the view first and then passes it to
 * createMapWrapper. That method picks the wrapper by the view's runtime class rather than by the
 * flag. The location client is chosen by the same flag as the view.
 */
package com.cymetro.wankasportwristlet.activity.gps.map;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.activity.gps.map.loc.BaiduLocationClient;
import com.cymetro.wankasportwristlet.activity.gps.map.loc.GoogleLocationClient;
import com.cymetro.wankasportwristlet.activity.gps.map.loc.ILocationClient;
import com.cymetro.wankasportwristlet.util.MapUtil;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapFactory {

    public static boolean isUserGoogle() {
        return App.isForeign();
    }

    /**
     * Returns null when the view is neither a Google nor a Baidu MapView.
     */
    public static IMapWrapper createMapWrapper(View view) {
        IMapWrapper mapWrapper = null;
        if (view instanceof MapView) {//新建googleMapWrapper
            mapWrapper = new GoogleMapWrapper((MapView) view);
        } else if (view instanceof com.baidu.mapapi.map.MapView) {//新建BaiduMapWrapper
            mapWrapper = new BaiduMapWrapper((com.baidu.mapapi.map.MapView) view);
        }
        return mapWrapper;
    }

    public static View createMapView(Activity activity, double lat, double lng) {
        final View view;
        if (isUserGoogle()) {
            GoogleMapOptions options = new GoogleMapOptions();
            options.zoomControlsEnabled(false);
            // A zero latitude or longitude is read as no saved position, so the camera stays at
            // the SDK default; otherwise the map opens at zoom 19 on that point.
            if (lat != 0 && lng != 0) {//存在上次定位信息
                options.camera(new CameraPosition(new LatLng(lat, lng), 19.0f, 0, 0));
            }
            view = new MapView(activity, options);
            // The Google view is made invisible when MapUtil reports Google Play Services as
            // unavailable, but it is still returned.
            view.setVisibility(MapUtil.isGooglePlayServicesAvailable(activity) ? View.VISIBLE : View.INVISIBLE);
        } else {
            BaiduMapOptions options = new BaiduMapOptions();
            options.zoomControlsEnabled(false);
            if (lat != 0 && lng != 0) {//存在上次定位信息
                options.mapStatus(new MapStatus.Builder().target(new com.baidu.mapapi.model.LatLng(lat, lng)).zoom(19.0f).build());
            }
            view = new com.baidu.mapapi.map.MapView(activity, options);
        }
        return view;
    }

    /**
     * Only the Google or Baidu client is produced here; SystemLocationClient is not chosen by this
     * factory.
     */
    public static ILocationClient createLocationClient(Context context, ILocationClient.MyLocationChangeListener listener) {
        ILocationClient locationClient;
        if (isUserGoogle()) {
            locationClient = new GoogleLocationClient(context, listener);
        } else {
            locationClient = new BaiduLocationClient(context, listener);
        }
        return locationClient;
    }
}

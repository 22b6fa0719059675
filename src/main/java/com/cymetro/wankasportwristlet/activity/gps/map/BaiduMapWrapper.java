/*
 * Adapts the Baidu map SDK's MapView to IMapWrapper, so the rest of the app can center, fit, draw
 * routes and take snapshots without touching Baidu types. Camera changes pass through
 * setMapStatus, which picks an animated or an immediate update. Drawing returns the created
 * overlays so callers can keep them. The map is taken from the view in the constructor, and its
 * load event sets the inherited mLoaded flag that AMapWrapper.zoom checks before moving the
 * camera. The host must forward resume, pause and destroy to reach the MapView; the other
 * lifecycle calls do nothing here.
 */
package com.cymetro.wankasportwristlet.activity.gps.map;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.cymetro.wankasportwristlet.activity.gps.PointData;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapWrapper extends IMapWrapper.AMapWrapper implements BaiduMap.OnMapLoadedCallback {

    private MapView mMapView;
    private BaiduMap mMap;

    public BaiduMapWrapper(MapView view) {
        this.mMapView = view;
        this.mMap = mMapView.getMap();
        // Registering here makes onMapLoaded fire once the map has loaded, which marks the wrapper
        // loaded.
        this.mMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void snapshot(final SnapshotCallback callback) {
        mMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // The bitmap arrives later through the SDK callback, not synchronously, and is
                // passed straight through.
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    @Override
    public void setMyLocationData(Location loc) {
        // A null location is ignored, leaving the last shown position in place.
        if (loc != null) {
            mMap.setMyLocationData(new MyLocationData.Builder()
                    .latitude(loc.getLatitude())
                    .longitude(loc.getLongitude())
                    .accuracy(loc.getAccuracy())
                    .direction(loc.getBearing())
                    .build());
        }
    }

    @Override
    public void setMyLocationConfig(boolean enable, boolean follow) {
        // The location layer is switched on or off according to enable.
        mMap.setMyLocationEnabled(enable);
        MyLocationConfiguration.LocationMode locationMode;
        if (follow) {
            locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        } else {
            locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        }
        // Direction display is turned on and no custom marker bitmap is passed.
        mMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));

    }

    @Override
    public void clear() {
        mMap.clear();
    }

    /**
     * Shared by both camera methods: when animated the view moves smoothly, otherwise the status
     * changes at once.
     */
    private void setMapStatus(MapStatusUpdate update, boolean isAnim) {
        if (isAnim) {
            mMap.animateMapStatus(update);
        } else {
            mMap.setMapStatus(update);
        }
    }

    @Override
    public void newLatLngZoom(PointData p, int zoom, boolean isAnim) {
        // Integer.MAX_VALUE asks for the map's maximum zoom level, as AMapWrapper.zoom does for a
        // single point; any other value is used as given.
        setMapStatus(MapStatusUpdateFactory.newLatLngZoom(p.getLatLan(),
                zoom == Integer.MAX_VALUE ? mMap.getMaxZoomLevel() : zoom), isAnim);
    }

    @Override
    public void newLatLngBounds(List<PointData> pointDatas, boolean isAnim) {
        // Builds the smallest box holding every point; zoom only routes lists of two or more
        // points here.
        LatLngBounds.Builder ber = new LatLngBounds.Builder();
        for (PointData p : pointDatas) {
            ber.include(p.getLatLan());
        }
        setMapStatus(MapStatusUpdateFactory.newLatLngBounds(ber.build()), isAnim);
    }

    @Override
    public List<Object> drawLine(int color, List<PointData> pointList) {
        List<Object> result = new ArrayList<>();
        List<LatLng> list = new ArrayList<LatLng>();
        for (PointData p : pointList) {
            LatLng latLng = new LatLng(p.getLat(), p.getLng());
            list.add(latLng);
        }
        // The route is drawn twice: a 6 px line in the given color at z 5 over a 12 px white line
        // at z 4, which leaves a 3 px white border on each side. Both overlays are returned,
        // colored one first, so they can be removed together.
        result.add(mMap.addOverlay(new PolylineOptions().color(color).width(6).points(list)
                .zIndex(5)));
        result.add(mMap.addOverlay(new PolylineOptions().color(MapDrawHelper.COLOR_WHITE).width(12).points(list)
                .zIndex(4)));
        return result;
    }

    @Override
    public List<Object> drawDot(PointData point, DotType type) {
        List<Object> result = new ArrayList<>();
        int color = 0;
        int radius = 0;
        // START is green and END red, both at the start/end radius; MIDDLE is blue at the line-dot
        // radius.
        switch (type) {
            case START:
                color = MapDrawHelper.COLOR_GREEN;
                radius = MapDrawHelper.PX_START_END_DOT;
                break;
            case MIDDLE:
                color = MapDrawHelper.COLOR_BLUE;
                radius = MapDrawHelper.PX_LINE_DOT;
                break;
            case END:
                radius = MapDrawHelper.PX_START_END_DOT;
                color = MapDrawHelper.COLOR_RED;
                break;
        }
        result.add(mMap.addOverlay(new DotOptions().center(point.getLatLan())
                .color(color).radius(radius).zIndex(10)));
        // White halo drawn below the dot (z 9 under 10), with the radius scaled by 9/5 in integer
        // math: radius 10 gives 18, radius 7 gives 12.
        result.add(mMap.addOverlay(new DotOptions().center(point.getLatLan())
                .color(MapDrawHelper.COLOR_WHITE).radius(radius * 9 / 5).zIndex(9)));
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //nothing.
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //nothing.
    }

    @Override
    public void onResume() {
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        //nothing.
    }

    @Override
    public void onMapLoaded() {
        // The flag is set before notifying, so a callback that calls isLoaded or zoom sees the map
        // as ready.
        mLoaded = true;
        if (mMapLoadedCallback != null) {
            mMapLoadedCallback.onMapLoadedCallback();
        }
    }
}

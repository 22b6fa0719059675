/*
 * Adapts a Google Maps MapView to IMapWrapper. The GoogleMap arrives asynchronously in onMapReady,
 * so mMap is null until then and most methods check for it; location settings made earlier are
 * stored and applied there. This class registers itself as the map's LocationSource and pushes
 * app-supplied fixes from setMyLocationData to the listener the map hands to activate, optionally
 * recentering the camera. Camera moves also wait for the map-loaded event, which sets the
 * inherited mLoaded flag. Every lifecycle call, including onCreate and onSaveInstanceState, is
 * forwarded to the MapView, so the host must make them all.
 */
package com.cymetro.wankasportwristlet.activity.gps.map;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.gps.PointData;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapWrapper extends IMapWrapper.AMapWrapper implements
        OnMapReadyCallback,
        LocationSource,
        GoogleMap.OnMyLocationChangeListener,
        GoogleMap.OnMapLoadedCallback
{
    private MapView mMapView;

    private GoogleMap mMap;

    /**
     * Most recent fix passed to setMyLocationData. It is kept even before the map is ready, so
     * turning follow on can recenter on it.
     */
    private Location lastLocation;

    /**
     * Listener the map hands over in activate; fixes reach the map's location dot only through it.
     */
    private OnLocationChangedListener mLocationChangedListener;
    /**
     * Requested settings, stored so onMapReady can apply them if setMyLocationConfig ran before
     * the map existed.
     */
    private boolean mNeedFollow = true;
    private boolean mMyLocationEnabled = true;

    public GoogleMapWrapper(MapView mapView) {
        this.mMapView = mapView;
        // onMapReady is called later with the map; nothing can be drawn or moved until then.
        this.mMapView.getMapAsync(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void snapshot(final SnapshotCallback c) {

        mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // The bitmap comes back through the map's callback and is passed on unchanged.
                c.onSnapshotReady(bitmap);
            }
        });
    }

    @Override
    public void setMyLocationData(Location loc) {
        // Stored even when null or when the map is absent, so a later follow request replays the
        // newest value.
        this.lastLocation = loc;
        if (loc != null) {
            if (mLocationChangedListener != null) {
                mLocationChangedListener.onLocationChanged(loc);
            }
            // In follow mode the camera pans to each fix and keeps the current zoom.
            if (mMap != null && mNeedFollow) {
                CameraUpdate update = CameraUpdateFactory
                        .newLatLng(new LatLng(loc.getLatitude(), loc.getLongitude()));
                mMap.animateCamera(update);
            }
        }
    }

    @Override
    public void setMyLocationConfig(boolean enable, boolean follow) {
        mMyLocationEnabled = enable;
        mNeedFollow = follow;
        if (mMap != null) {
            setMyLocationConfigInternal(enable, follow);
        }

    }

    private void setMyLocationConfigInternal(boolean enable, boolean follow) {
        // Only toggles when the state differs. When enabling, this class becomes the location
        // source and the built-in my-location button is hidden.
        if (enable != mMap.isMyLocationEnabled()) {
            mMap.setMyLocationEnabled(enable);
            if (mMap.isMyLocationEnabled()) {
                mMap.setLocationSource(this);
                mMap.setOnMyLocationChangeListener(this);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }

        // Replaying the last fix recenters on it at once when following is on.
        if (follow) {
            setMyLocationData(lastLocation);
        }
    }

    @Override
    public void clear() {
        if (mMap != null) {
            mMap.clear();
        }
    }

    @Override
    public void newLatLngZoom(PointData p, int zoom, boolean isAnim) {
        // Integer.MAX_VALUE selects the map's maximum zoom level; camera() drops the move until
        // the map has loaded.
        camera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(p.getLat(),p.getLng()),
                zoom == Integer.MAX_VALUE ? mMap.getMaxZoomLevel() : zoom), isAnim);
    }

    @Override
    public void newLatLngBounds(List<PointData> pointDatas, boolean isAnim) {
        LatLngBounds.Builder ber = LatLngBounds.builder();
        for (PointData p : pointDatas) {
            ber.include(new LatLng(p.getLat(),p.getLng()));
        }
        // The bounds are fitted with 50 dp of padding on each side, converted to pixels.
        camera(CameraUpdateFactory.newLatLngBounds(ber.build(), Util.dp2px(50.0F)), isAnim);
    }

    private void camera(CameraUpdate update, boolean isAnim) {
        // Updates requested before the map exists or has loaded are dropped, not queued.
        if (mMap != null && isLoaded()) {
            if (isAnim) {
                mMap.animateCamera(update);
            } else {
                mMap.moveCamera(update);
            }
        }
    }

    @Override
    public List<Object> drawLine(int color, List<PointData> pointList) {
        List<Object> result = new ArrayList<>();

        if (mMap != null) {
            List<LatLng> list = new ArrayList<>();
            for (PointData p : pointList) {
                LatLng latLng = new LatLng(p.getLat(), p.getLng());
                list.add(latLng);
            }
            // A 6 px colored line is drawn over a 12 px white one, and both are returned; the list
            // stays empty when the map is not ready.
            result.add(mMap.addPolyline(new PolylineOptions().addAll(list).color(color).width(6).zIndex(5)));
            result.add(mMap.addPolyline(new PolylineOptions().addAll(list).color(MapDrawHelper.COLOR_WHITE).width(12).zIndex(4)));
        }
        return result;
    }

    @Override
    public List<Object> drawDot(PointData point, DotType type) {
        List<Object> list = new ArrayList<>();
        if (mMap != null) {
            int iconResId = 0;
            // Each dot is a single marker with one drawable per type, anchored at its center so
            // the icon sits on the point.
            switch (type) {
                case START:
                    iconResId = R.drawable.ico_start;
                    break;
                case MIDDLE:
                    iconResId = R.drawable.ico_middle;
                    break;
                case END:
                    iconResId = R.drawable.ico_end;
                    break;
            }
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(point.getLat(), point.getLng()))
                    .icon(BitmapDescriptorFactory.fromResource(iconResId))
                    .anchor(0.5f, 0.5f));

            list.add(marker);
        }
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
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
        mMapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        try {
            // Prepares the Maps SDK before markers use BitmapDescriptorFactory; a failure is
            // printed and setup continues.
            MapsInitializer.initialize(mMapView.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMap.setOnMapLoadedCallback(this);
        // Applies settings stored by setMyLocationConfig calls that came before the map was ready.
        setMyLocationConfigInternal(mMyLocationEnabled, mNeedFollow);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map calls this after this class becomes its LocationSource; from then on
        // setMyLocationData forwards fixes to this listener.
        mLocationChangedListener = onLocationChangedListener;
        L.life();
    }

    @Override
    public void deactivate() {
        L.life();
    }

    /**
     * 地图的定位发生变化
     */
    @Override
    public void onMyLocationChange(Location location) {
        L.life();
    }

    @Override
    public void onMapLoaded() {
        // Camera moves through camera() and zoom() are ignored until this point.
        mLoaded = true;
        if (mMapLoadedCallback != null) {
            mMapLoadedCallback.onMapLoadedCallback();
        }
    }
}

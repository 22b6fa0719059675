/*
 * Defines one map API that the GPS screens use whatever the map provider, with callbacks for
 * snapshots and map loading and a dot type for route markers. AMapWrapper holds the loaded flag
 * and the load callback, which implementations set from their own map-loaded event. It also builds
 * zoom on top of newLatLngZoom and newLatLngBounds.
 */
package com.cymetro.wankasportwristlet.activity.gps.map;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;

import com.cymetro.wankasportwristlet.activity.gps.PointData;

import java.util.List;

public interface IMapWrapper {
    interface SnapshotCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    interface MapLoadedCallback {
        void onMapLoadedCallback();
    }

    enum DotType {
        START, END, MIDDLE
    }

    abstract class AMapWrapper implements IMapWrapper {
        /**
         * Set to true by subclasses when their map reports it has loaded; nothing here resets it.
         */
        protected boolean mLoaded = false;
        protected MapLoadedCallback mMapLoadedCallback;

        @Override
        public void setOnMapLoadedCallback(MapLoadedCallback mapLoadedCallback) {
            mMapLoadedCallback = mapLoadedCallback;
        }

        @Override
        public boolean isLoaded() {
            return mLoaded;
        }

        @Override
        public void zoom(List<PointData> points, boolean isAnim) {
            // Camera fitting happens only after load. No points does nothing; one point centers at
            // maximum zoom via Integer.MAX_VALUE; two or more fit the bounds of all points.
            if (isLoaded()) {
                switch (points.size()) {
                    case 0:
                        break;
                    case 1:
                        newLatLngZoom(points.get(0), Integer.MAX_VALUE, isAnim);
                        break;
                    default:
                        newLatLngBounds(points, isAnim);
                        break;
                }
            }
        }
    }

    void setOnMapLoadedCallback(MapLoadedCallback mapLoadedCallback);

    void setMyLocationData(Location loc);

    void setMyLocationConfig(boolean enable, boolean follow);

    void clear();

    void newLatLngZoom(PointData p, int zoom, boolean isAnim);

    void newLatLngBounds(List<PointData> pointDatas, boolean isAnim);

    /**
     * Returns the provider objects it creates, so callers can keep them or remove them later.
     */
    List<Object> drawLine(int color, List<PointData> pointList);

    List<Object> drawDot(PointData point, DotType type);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onResume();

    void onPause();

    void onDestroy();

    void onLowMemory();

    void snapshot(SnapshotCallback callback);

    void zoom(List<PointData> points, boolean isAnim);

    boolean isLoaded();
}

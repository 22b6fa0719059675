/*
 * Hosts the map view in a support Fragment and forwards the fragment lifecycle to the map wrapper.
 * The view is centered on the last stored GPS point when one exists. The view and wrapper come
 * from MapFactory in onCreateView, so both getters return null before that runs.
 */
package com.cymetro.wankasportwristlet.activity.gps.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.table.GpsPointManager;

public class MapFragment extends Fragment {

    private View mView;
    private IMapWrapper mMapWrapper;
    /**
     * Starts true and is set in onCreateView from whether GpsPointManager returned a last point.
     */
    private boolean hasLastAddress = true;

    public MapFragment() {
    }

    public View getMapView() {
        return mView;
    }

    public IMapWrapper getMapWrapper() {
        return mMapWrapper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LatLng lastLatLng = GpsPointManager.getLastLL();
        hasLastAddress = lastLatLng != null;
        // Zero coordinates tell MapFactory.createMapView that there is no saved position.
        double lat = 0, lng = 0;
        if (hasLastAddress) {
            lat = lastLatLng.latitude;
            lng = lastLatLng.longitude;
        }
        mView = MapFactory.createMapView(getActivity(), lat, lng);
        mMapWrapper = MapFactory.createMapWrapper(mView);
        mMapWrapper.onCreate(savedInstanceState);
        // The view gets the fixed id R.id.mapview so it can be looked up by that id.
        mView.setId(R.id.mapview);
        return mView;
    }

    public boolean hasLastAddress() {
        return hasLastAddress;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapWrapper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapWrapper.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapWrapper.onLowMemory();
    }

    /**
     * The map's onDestroy follows the view's destruction, matching onCreate being called from
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapWrapper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The wrapper writes its state into outState before the superclass saves.
        mMapWrapper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}

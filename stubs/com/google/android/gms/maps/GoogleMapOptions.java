// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMapOptions).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    private CameraPosition camera;
    private boolean zoomControlsEnabled = true;

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    public Boolean getZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}

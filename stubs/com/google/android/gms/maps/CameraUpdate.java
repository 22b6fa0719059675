// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate): a camera move
// that GoogleMap.moveCamera/animateCamera applies. A null target or NaN zoom keeps the current one;
// bounds are fitted into the view less padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}

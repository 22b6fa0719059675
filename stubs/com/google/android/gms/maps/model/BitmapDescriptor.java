// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor): names
// the drawable resource that a marker shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResourceId() {
        return resId;
    }
}

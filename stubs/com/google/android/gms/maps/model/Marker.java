// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker that a
// GoogleMap holds.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }
}

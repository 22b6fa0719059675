// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Polyline): a line that a
// GoogleMap holds.
package com.google.android.gms.maps.model;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}

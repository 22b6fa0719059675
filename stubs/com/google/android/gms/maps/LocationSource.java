// Stand-in for Google Play services maps (com.google.android.gms.maps.LocationSource): feeds the map's
// my-location layer.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}

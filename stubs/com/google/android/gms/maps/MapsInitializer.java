// Stand-in for Google Play services maps (com.google.android.gms.maps.MapsInitializer): the plain map
// of this stand-in needs no setup, so it always succeeds (ConnectionResult.SUCCESS).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}

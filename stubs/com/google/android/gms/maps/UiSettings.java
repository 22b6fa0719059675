// Stand-in for Google Play services maps (com.google.android.gms.maps.UiSettings). The plain map draws
// no buttons; the setting is only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}

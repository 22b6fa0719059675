package com.cymetro.wankasportwristlet.shadows;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's LocationManager with the GpsStatus listener calls that the app (targeting SDK 22) makes and that
 * Robolectric's own shadow refuses: listeners are kept, and the status is an empty one (no satellites).
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

    private final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<GpsStatus.Listener>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return status != null ? status : ReflectionHelpers.callStaticMethod(GpsStatus.class, "createEmpty");
    }

    public List<GpsStatus.Listener> getGpsStatusListeners() {
        return gpsStatusListeners;
    }
}

// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): a fix that LocationClient
// builds from a platform Location.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final Location loc;

    BDLocation(Location loc) {
        this.loc = loc;
    }

    public int getLocType() {
        // Any provider other than GPS gives 161 here, while the Baidu SDK also returns separate
        // codes for failed or offline fixes.
        return LocationManager.GPS_PROVIDER.equals(loc.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public double getLatitude() {
        return loc.getLatitude();
    }

    public double getLongitude() {
        return loc.getLongitude();
    }

    public float getRadius() {
        return loc.getAccuracy();
    }

    public float getDirection() {
        return loc.getBearing();
    }

    public float getSpeed() {
        return loc.getSpeed();
    }

    public double getAltitude() {
        return loc.getAltitude();
    }

    /** The platform's satellite count extra, or 0. */
    public int getSatelliteNumber() {
        Bundle extras = loc.getExtras();
        return extras == null ? 0 : extras.getInt("satellites", 0);
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(loc.getTime()));
    }
}

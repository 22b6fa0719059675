// Stand-in for Google Play services base (com.google.android.gms.common.GooglePlayServicesUtil): the
// maps and location of this stand-in run in the app itself, so they are always available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

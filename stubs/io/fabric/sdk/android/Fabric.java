/*
 * Stand-in for the Fabric SDK that starts the Crashlytics crash-report service (not rebuilt):
 * with() only notes in the device log which kits the app started.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}

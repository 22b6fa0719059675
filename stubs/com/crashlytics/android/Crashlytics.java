/*
 * Stand-in for the Crashlytics crash-report SDK (a hosted crash-report service, not rebuilt):
 * what the app reports goes to the device log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, TAG, tag + ": " + msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user: " + identifier);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }
}

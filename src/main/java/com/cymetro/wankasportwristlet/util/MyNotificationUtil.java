/*
 * Two status checks: one forwards to ServiceUtil with the arguments in that helper's order, the
 * other reads the system setting that lists enabled notification listeners.
 */
package com.cymetro.wankasportwristlet.util;

import android.content.Context;
import android.provider.Settings;

import com.cymetro.wankasportwristlet.App;

public class MyNotificationUtil {

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        return ServiceUtil.isServiceRunning(serviceClassName, context);
    }

    /** Whether the user has let this app's notification listener read notifications. */
    public static boolean haveNotificationListenPermission() {
        String listeners = Settings.Secure.getString(App.getInstance().getContentResolver(),
                "enabled_notification_listeners");
        // Matches when the package name appears anywhere in the setting's text; a null setting
        // means no listener is enabled.
        return listeners != null && listeners.contains(App.getInstance().getPackageName());
    }
}

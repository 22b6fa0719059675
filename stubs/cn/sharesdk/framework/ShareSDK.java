/*
 * Stand-in for the ShareSDK social-sharing SDK (an outside sharing service, not rebuilt):
 * initSDK only notes the start; the app shares through its own ShareDialog.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

    public static void initSDK(Context context) {
        Log.i("ShareSDK", "initSDK " + context.getPackageName());
    }
}

/*
 * Shows short toasts through the application instance. t makes a new toast on each call, while r
 * keeps one static Toast and updates its text.
 */
package com.cymetro.wankasportwristlet.util;

import android.widget.Toast;

import com.cymetro.wankasportwristlet.App;

public class Ts {
    public static void t(String str) {
        Toast.makeText(App.getInstance(), str, Toast.LENGTH_SHORT).show();
    }

    public static void t(int resId) {
        t(App.getInstance().getResources().getString(resId));
    }

    private static Toast mToast;

    // 复用同一个Toast显示
    public static void r(String str) {
        // Created once on the first call; later calls only change the text and show it again, so
        // rapid messages replace each other instead of queueing.
        if (mToast == null) {
            mToast = Toast.makeText(App.getInstance(), str,
                    Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }

    public static void r(int resId) {
        r(App.getInstance().getResources().getString(resId));
    }
}

/*
 * Casts findViewById results from a View or an Activity to the caller's expected View type,
 * unchecked.
 */
package com.cymetro.wankasportwristlet.util;

import android.app.Activity;
import android.view.View;

/**
 * 用来缩短 findViewById的输入
 */
public class FindView {
    public static <T extends View> T byId(View view, int id) {
        return (T) view.findViewById(id);
    }

    public static <T extends View> T byId(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}

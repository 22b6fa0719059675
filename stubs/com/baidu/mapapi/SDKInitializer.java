// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer): the plain map and the distance
// helper of this stand-in need no key or native library, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}

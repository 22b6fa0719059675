/*
 * Network check for callers that hold a Context, answered entirely by
 * ServiceUtil.isNetworkAvailable.
 */
package com.cymetro.common.util;

import android.content.Context;

import com.cymetro.wankasportwristlet.util.ServiceUtil;

public class PhonetInfoUtil {

    /** Whether a network is connected (ServiceUtil.isNetworkAvailable). */
    public static boolean isNetworkAvailable(Context context) {
        return ServiceUtil.isNetworkAvailable();
    }
}

/*
 * Retries pending uploads when connectivity returns. On a connectivity broadcast with a network
 * present, it starts an upload for each task type whose retry flag is set in shared preferences,
 * then unregisters itself.
 */
package com.cymetro.wankasportwristlet.common.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.util.ServiceUtil;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

public class UploadReceiver extends BroadcastReceiver {
    /**
     * Time of the last retry pass. Connectivity broadcasts that arrive within 60 seconds of it are
     * ignored.
     */
    private long lastUpload;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (ServiceUtil.isNetworkAvailable()
                    && System.currentTimeMillis() - lastUpload > 60000L) {
                lastUpload=System.currentTimeMillis();
                //有网络的时候上传数据
                for (Integer type : UploadService.sTaskMap.keySet()) {
                    if (SharedPreferenceUtils.getInstance().hasUploadFlag(type)){
                        UploadService.uploadData(type);
                    }
                }
                //自己离开
                App.getInstance().unregisterReceiver(this);
            }
        }
    }
}

/*
 * Asks the Android system about network connectivity, running services, installed packages and
 * Bluetooth LE support, and decodes a big-endian int from a byte array. The connectivity, package
 * and BLE checks use the App singleton as context.
 */
package com.cymetro.wankasportwristlet.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.cymetro.wankasportwristlet.App;

import java.util.List;

public class ServiceUtil {

	public static boolean isNetworkAvailable(){
		ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network or it is not yet connected.
		if(activeNetInfo == null ||!activeNetInfo.isConnected()){
			return false;
		}else{
			return true;
		}
	}


	public static boolean isServiceRunning(String serviceClassName, Context context){  
        ActivityManager activityManager = 
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> mServiceList = activityManager  
                .getRunningServices(30);  
        return serviceIsStart(mServiceList, serviceClassName); 
    } 
	
	public static int parseIntFromBytes(byte[] bas, int start) {
		// Reads four bytes from start, most significant first; {0, 0, 1, 2} at start 0 gives 258.
		// start + 3 must lie inside the array.
		return (bas[start + 0] & 0xff) << 24
				| (bas[start + 1] & 0xff) << 16
				| (bas[start + 2] & 0xff) << 8
				| (bas[start + 3] & 0xff) << 0;
	}

	private static boolean serviceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList,String className) {
        for (int i = 0; i < mServiceList.size(); i++) {  
            if (className .equals(mServiceList.get(i).service.getClassName())) {  
                return true;  
            }  
        }  
        return false;  
    }

	/**
	 * 根据包名判断该软件是否安装
	 * @param packageName
	 */
	public static boolean isInstall(String packageName){
		boolean isInstall = false;
		try {
			//获取包管理者
			PackageManager packageManager = App.getInstance().getPackageManager();
			// A missing package throws NameNotFoundException, which is caught, so the result stays
			// false.
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			if(packageInfo!=null){
				isInstall = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isInstall;
	}

	public static boolean hasBLE() {
		boolean mIsBLEEnable;
		boolean hasBLE = App.getInstance().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		// BLE needs both the hardware feature and API level 18 or higher.
		boolean gteApi18 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
		mIsBLEEnable = hasBLE && gteApi18;
		return mIsBLEEnable;
	}
	
	
}

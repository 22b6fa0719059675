/*
 * Initialises the shared BleManager once per service instance and keeps running with no client
 * bound. START_STICKY asks the system to recreate the service after it is killed, which runs
 * onCreate and the init again.
 */
package com.cymetro.wankasportwristlet.bluetooth;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 常驻后台的蓝牙服务，启动时初始化 BleManager(手环和秤的连接、收发队列)
 */
public class BleService extends Service {

	public static void startService(Context context) {
		context.startService(new Intent(context, BleService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BleManager.getInstance().init(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

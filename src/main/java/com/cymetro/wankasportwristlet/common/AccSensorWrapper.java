/*
 * Tracks whether the device is at rest by listening to the accelerometer and keeping a shift
 * register of recent samples, one bit per event, set when the acceleration magnitude differs from
 * standard gravity by more than 1 m/s². isMotionless reads that register together with the
 * registration result and the time of the last event, and close unregisters the listener.
 */
package com.cymetro.wankasportwristlet.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.cymetro.wankasportwristlet.util.ByteUtil;
import com.cymetro.wankasportwristlet.util.L;

import java.io.Closeable;

public class AccSensorWrapper implements SensorEventListener,Closeable{

	private final SensorManager mSensorManager;
	private final Sensor mAccSener;
	
	private float x,y,z;
	private boolean registerSuccess=false;

	private long lastSensorChangedTime=-1;
	
	public static final int MAX=-1;
	private int flag=0;
	
	public AccSensorWrapper(Context c) {
		mSensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
		mAccSener = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if(mAccSener != null)
			registerSuccess = mSensorManager.registerListener(this, mAccSener, SensorManager.SENSOR_DELAY_NORMAL);
	}

    
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
			x= event.values[0];
			y= event.values[1];
			z= event.values[2];
			// This is how far the magnitude is from gravity: (0, 0, 10.8) gives about |10.8 −
			// 9.81| ≈ 0.99, which counts as still.
			double a = Math.abs(Math.sqrt(x*x+y*y+z*z)-SensorManager.GRAVITY_EARTH);
			// 每次采样左移一位，偏离重力加速度超过1则记为运动
			flag = (flag<<1) |(a>1? 1:0); 
			lastSensorChangedTime=System.currentTimeMillis();
		}
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	

	public boolean isMotionless(){
		if(lastSensorChangedTime==-1 || System.currentTimeMillis()-lastSensorChangedTime>(10*1000) ){
			L.wSensor("上次值改变时长大于10秒，sensor可能被关闭了~，直接返回false");
			return false;
		}
		// MAX has all bits set, so this is true only when all 32 bits of flag are zero, meaning
		// none of the last 32 samples showed movement.
		boolean isMotionless=(flag & MAX)==0;
		L.wSensor(ByteUtil.getByteStr(flag), "is Motionless："+isMotionless);
		return isMotionless && registerSuccess;
	}

	@Override
	public void close(){
		mSensorManager.unregisterListener(this);
	}
}

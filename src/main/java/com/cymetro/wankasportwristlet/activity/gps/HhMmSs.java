/*
 * Pausable stopwatch: start and pause add each running span into duration. A self-reposting
 * Runnable on the given Handler reports the time to the TimeCallback once a second. toString
 * formats getS as HH:MM:SS through TimeUtil.s2hms.
 */
package com.cymetro.wankasportwristlet.activity.gps;

import android.os.Handler;

import com.cymetro.wankasportwristlet.util.TimeUtil;

public class HhMmSs {
	private Handler mHandler;
	private long startTime;
	private long duration;
	private TimeCallback mCallback;
	private Runnable countRunnable = new Runnable(){
		@Override
		public void run() {
			if(mCallback!=null) mCallback.timeUpdate(HhMmSs.this, HhMmSs.this.toString());
			// Reposts itself every second until pause removes it, so ticks stop exactly while
			// paused.
			mHandler.postDelayed(this, 1000);
		}
	};
	private boolean isStarted = false;

	public HhMmSs(Handler handler){
		mHandler = handler;
		duration = 0;
		startTime = 0;
	}

	public synchronized void start(){
		if(!isStarted) {
			startTime = System.currentTimeMillis();
			mHandler.post(countRunnable);
			isStarted = true;
		}
	}

	public void pause(){
		if(isStarted){
			duration += System.currentTimeMillis()-startTime;
			mHandler.removeCallbacks(countRunnable);
			isStarted = false;
		}
	}

	public void setCallback(TimeCallback c){
		mCallback = c;
		if(mCallback!=null) mCallback.timeUpdate(this, toString());
	}


	//to second
	public int getS(){
		// A startTime of 0 means the stopwatch never started and gives 0. While running, 5 s
		// banked in duration plus 3 s since the last start gives 8.
		return startTime==0 ? 0 :
			isStarted ? (int)((System.currentTimeMillis()-startTime+duration) / 1000) :
				(int)(duration / 1000);
	}

	public String toString(){
		int[] datas = TimeUtil.s2hms(getS());
		return String.format("%02d:%02d:%02d", datas[0], datas[1], datas[2]);
	}

	public interface TimeCallback {
		void timeUpdate(HhMmSs time, String data);
	}
}

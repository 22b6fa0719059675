/*
 * Describes one sleep-state segment: its state code, how long it lasted, and when it started, both
 * as a raw-sample offset and as epoch milliseconds with a formatted text copy. The constructor and
 * setStartSec keep startSecStr in step with startSec, while setStartSecStr writes the text alone.
 */
package com.cymetro.wankasportwristlet.util.sleepdataAnalysis;

import android.util.Log;

import com.cymetro.common.util.DateTimeUtil;

import java.util.Calendar;

public class CESleepStateStruct {
	
	public static byte CE_SLEEP_TYPE_BEGIN   =(byte)0x01;	//刚开始（对应的StartTime为24:00）
	public static byte CE_SLEEP_TYPE_WAKEUP  =(byte)0x02;   //清醒
	public static byte CE_SLEEP_TYPE_SHALLOW =(byte)0x04;   //浅睡
	public static byte CE_SLEEP_TYPE_DEEP  	 =(byte)0x08;   //深睡
	public static byte CE_SLEEP_TYPE_END 	 =(byte)0x10;	//无数据，即停止佩戴

	//这里的sleepeState最高位是为了在最后保存的时生成夜晚的状态图，用来标识被拿掉的时间，低8位和sleepState取出来的一样
	private int			sleepState;		//状态，取值见CE_SLEEP_TYPE_*
	private long		stateKeepSec;	//保持该状态的时间，单位为秒
	private long		startTime;		//进入该状态的时刻距离RawData起点的采样点数
	private long		startSec;		//进入该状态的时刻表
	private String		startSecStr;	//进入该状态的时刻
	
	public CESleepStateStruct(){}

	/**
	 * stateKeepSec arrives as an int and is widened to long; the text form uses the pattern
	 * yyyy-MM-dd HH:mm:ss.
	 */
	public CESleepStateStruct(int sleepState, int stateKeepSec,
			long startTime, long startSec) {
		super();
		this.sleepState = sleepState;
		this.stateKeepSec = stateKeepSec;
		this.startTime = startTime;
		this.startSec = startSec;

		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(startSec);
		this.startSecStr = DateTimeUtil.getFormatDate(c.getTime(), "yyyy-MM-dd HH:mm:ss");
	}
	
	public Calendar getCalendar(){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(startSec);
		return c;
	}
	
	//状态位转换为0刚开始，1清醒，2浅睡，3深睡，4无数据
	public byte getRealSleepState(){
		// Only the low byte is compared, so a DEEP segment flagged 0x00020000 still maps to 3. A
		// low byte that is not exactly one known bit, including 0 or two bits together, falls
		// through to 0, the same result as BEGIN.
		int proS=sleepState & 0xff;
		int realState=0;
		if(proS==CE_SLEEP_TYPE_BEGIN){
			realState=0;
		}
		else if(proS==CE_SLEEP_TYPE_WAKEUP){
			realState=1;
		}
		else if(proS==CE_SLEEP_TYPE_SHALLOW){
			realState=2;
		}
		else if(proS==CE_SLEEP_TYPE_DEEP){
			realState=3;
		}
		else if(proS==CE_SLEEP_TYPE_END){
			realState=4;
		}
		
		return (byte)realState;
	}
	
	//是否为脱离状态，高16位不为0即为脱离
	public boolean isDropOff(){
		// Any flag in the upper 16 bits counts, so both the charging flag 0x00010000 and the
		// drop-off flag 0x00020000 make this return true.
		int a=getSleepState()&0xffff0000;			
		if(a!=0){
			Log.d("s", "s");
		}
		return a!=0;
	}
	
	public int getSleepState() {
		return sleepState;
	}
	public void setSleepState(int sleepState) {
		this.sleepState = sleepState;
	}
	public long getStateKeepSec() {
		return stateKeepSec;
	}
	public void setStateKeepSec(long stateKeepSec) {
		this.stateKeepSec = stateKeepSec;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getStartSec() {
		return startSec;
	}
	public void setStartSec(long startSec) {
		if(startSec==1422801918000L)
			Log.d("d", "jj");
		this.startSec = startSec;
		// Regenerates startSecStr so the text copy follows the new time.
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(startSec);
		this.startSecStr = DateTimeUtil.getFormatDate(c.getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	public String getStartSecStr() {
		return startSecStr;
	}
	/**
	 * Sets only the text and leaves startSec as it was, so the two can disagree.
	 */
	public void setStartSecStr(String startSecStr) {
		this.startSecStr = startSecStr;
	}

	@Override
	public String toString() {
		return "CESleepStateStruct [sleepState=" + sleepState
				+ ", stateKeepSec=" + stateKeepSec + ", startTime=" + startTime
				+ ", startSec=" + startSec + ", startSecStr=" + startSecStr
				+ "]";
	}
}

/*
 * Holds one analysed nap: its start and end times, its positions in the raw sample buffer, the
 * minutes spent in each sleep stage, and an ordered list of CESleepStateStruct segments. The time
 * helpers turn startSec and endSec into Calendar values by passing them to setTimeInMillis, so
 * both are read as epoch milliseconds. isSameDay builds on those two helpers. getDropOffTime and
 * getArrStr walk the segment list and both cope with a null list, but addPsleepStateArrayItem
 * needs the list to have been set first.
 */
package com.cymetro.wankasportwristlet.util.sleepdataAnalysis;

import java.util.Calendar;
import java.util.List;

public class CENapDataStruct{
	/**
	 * Codes match SleepConstants.NAP_STATUS_*; for example 1 is NAP_STATUS_INVALID_SHORT and 3 is
	 * NAP_STATUS_INVALID_NOTWARING.
	 */
	private int				napStatus;	//是否为有效小睡
									   //0 为有效小睡
									   //1: 持续时间不足
									   //2: 充电中的小睡
									   //3: 设备被拿下的小睡
									   
	private int    			napBeginFlag;  		// 开始是否经历了异常情况
										//napFlag 小睡开始时的标志 
										//0 正常
										//1 充电中开始
										//2 佩戴状态上次记录为分离态  
	private int 			napEndFlag;			//napFlag 小睡结束时的标志 
												//0 正常
												//1 充电中结束
												//2 上次记录为分离态  
	private long 			startSec;           //秒表时间
	private long 			endSec;
	/**
	 * Indexes into the raw data the nap was cut from; nothing here checks that the begin position
	 * is not after the end position.
	 */
	private int 			beginRawDataPos;    //RawData中位置
	private int 			endRawDataPos;
	private int				sleepTotalMin;		//持续总时间

	private int				sleepPrepareMin;	//入睡时间
	private int				sleepAwakeMin;		//清醒时间
	private int				sleepShallowMin;	//浅睡时间
	private int				sleepDeepMin;		//深睡时间
	
	/**
	 * Stored on its own; no method here keeps it equal to pSleepStateArray.size().
	 */
	private int 			arrayNum;           //该小睡小睡数组长度
	private String 			startSecString; 
	private String 			endSecString;		

	/**
	 * Holds segments in the order they were added; it may be null, for example after the
	 * no-argument constructor.
	 */
	private List<CESleepStateStruct> pSleepStateArray;//睡眠状态列表
	
	public CENapDataStruct(){}
	
	/**
	 * Stores every argument as given, including the list reference itself, and does not check that
	 * times, positions and minutes agree with each other.
	 */
	public CENapDataStruct(int napStatus, int napBeginFlag, int napEndFlag,
			long startSec, long endSec, int beginRawDataPos,
			int endRawDataPos, int sleepTotalMin, int sleepPrepareMin,
			int sleepAwakeMin, int sleepShallowMin, int sleepDeepMin,
			int arrayNum, String startSecString, String endSecString,
			List<CESleepStateStruct> pSleepStateArray) {
		this.napStatus = napStatus;
		this.napBeginFlag = napBeginFlag;
		this.napEndFlag = napEndFlag;
		this.startSec = startSec;
		this.endSec = endSec;
		this.beginRawDataPos = beginRawDataPos;
		this.endRawDataPos = endRawDataPos;
		this.sleepTotalMin = sleepTotalMin;
		this.sleepPrepareMin = sleepPrepareMin;
		this.sleepAwakeMin = sleepAwakeMin;
		this.sleepShallowMin = sleepShallowMin;
		this.sleepDeepMin = sleepDeepMin;
		this.arrayNum = arrayNum;
		this.startSecString = startSecString;
		this.endSecString = endSecString;
		this.pSleepStateArray = pSleepStateArray;
	}


	/**
	 * Uses the default time zone and locale of Calendar.getInstance, with startSec read as epoch
	 * milliseconds.
	 */
	public Calendar getStartCalendar(){
		Calendar ca=Calendar.getInstance();
		ca.setTimeInMillis(startSec);
		return ca;
	}
	
	public Calendar getEndCalendar(){
		Calendar ca=Calendar.getInstance();
		ca.setTimeInMillis(endSec);
		return ca;
	}
	
	//判断是否为同一天
	public boolean isSameDay(){
		// Compares the calendar year, month and day of start and end in the default time zone. A
		// nap from 23:50 to 00:20 returns false even though it lasts only 30 minutes.
		Calendar calDateA = getStartCalendar();
		Calendar calDateB = getEndCalendar();
	    return  calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
	              && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
	              && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
	}
	
	//返回离线的秒数
	public long getDropOffTime(){
		// Sums stateKeepSec only for segments whose isDropOff is true, meaning any of the upper 16
		// state bits is set; a null list gives 0. For example, segments of 300 s dropped off, 600
		// s deep sleep and 120 s dropped off give 420.
		long time=0;
		if(pSleepStateArray!=null){
			for(CESleepStateStruct entity:pSleepStateArray){
				if(entity.isDropOff()){ //离线
					time+=entity.getStateKeepSec();
				}
			}
		}
		return time;
	}
	
	
	public int getNapStatus() {
		return napStatus;
	}
	public void setNapStatus(int napStatus) {
		this.napStatus = napStatus;
	}
	public int getNapBeginFlag() {
		return napBeginFlag;
	}
	public void setNapBeginFlag(int napBeginFlag) {
		this.napBeginFlag = napBeginFlag;
	}
	public int getNapEndFlag() {
		return napEndFlag;
	}
	public void setNapEndFlag(int napEndFlag) {
		this.napEndFlag = napEndFlag;
	}
	public long getStartSec() {
		return startSec;
	}
	public void setStartSec(long startSec) {
		this.startSec = startSec;
	}
	public long getEndSec() {
		return endSec;
	}
	public void setEndSec(long endSec) {
		this.endSec = endSec;
	}
	public int getBeginRawDataPos() {
		return beginRawDataPos;
	}
	public void setBeginRawDataPos(int beginRawDataPos) {
		this.beginRawDataPos = beginRawDataPos;
	}
	public int getEndRawDataPos() {
		return endRawDataPos;
	}
	public void setEndRawDataPos(int endRawDataPos) {
		this.endRawDataPos = endRawDataPos;
	}
	public int getSleepTotalMin() {
		return sleepTotalMin;
	}
	public void setSleepTotalMin(int sleepTotalMin) {
		this.sleepTotalMin = sleepTotalMin;
	}
	public int getSleepPrepareMin() {
		return sleepPrepareMin;
	}
	public void setSleepPrepareMin(int sleepPrepareMin) {
		this.sleepPrepareMin = sleepPrepareMin;
	}
	public int getSleepAwakeMin() {
		return sleepAwakeMin;
	}
	public void setSleepAwakeMin(int sleepAwakeMin) {
		this.sleepAwakeMin = sleepAwakeMin;
	}
	public int getSleepShallowMin() {
		return sleepShallowMin;
	}
	public void setSleepShallowMin(int sleepShallowMin) {
		this.sleepShallowMin = sleepShallowMin;
	}
	public int getSleepDeepMin() {
		return sleepDeepMin;
	}
	public void setSleepDeepMin(int sleepDeepMin) {
		this.sleepDeepMin = sleepDeepMin;
	}
	public int getArrayNum() {
		return arrayNum;
	}
	public void setArrayNum(int arrayNum) {
		this.arrayNum = arrayNum;
	}
	public String getStartSecString() {
		return startSecString;
	}
	public void setStartSecString(String startSecString) {
		this.startSecString = startSecString;
	}
	public String getEndSecString() {
		return endSecString;
	}
	public void setEndSecString(String endSecString) {
		this.endSecString = endSecString;
	}
	public List<CESleepStateStruct> getpSleepStateArray() {
		return pSleepStateArray;
	}
	public void setpSleepStateArray(List<CESleepStateStruct> pSleepStateArray) {
		this.pSleepStateArray = pSleepStateArray;
	}
	
	/**
	 * Does nothing when the list is null, so the entity is silently lost unless
	 * setpSleepStateArray was called first; arrayNum is not updated.
	 */
	public void addPsleepStateArrayItem(CESleepStateStruct entity){
		if(pSleepStateArray!=null)
			pSleepStateArray.add(entity);
	}

	@Override
	public String toString() {
		// Calls getArrStr, so the segments print one per line, or as the text null when the list
		// is null.
		return "CENapDataStruct [napStatus=" + napStatus + ", napBeginFlag="
				+ napBeginFlag + ", napEndFlag=" + napEndFlag + ", startSec="
				+ startSec + ", endSec=" + endSec + ", beginRawDataPos="
				+ beginRawDataPos + ","
				+ "\r\n endRawDataPos="
				+ endRawDataPos + ", sleepTotalMin=" + sleepTotalMin
				+ ", sleepPrepareMin=" + sleepPrepareMin + ", sleepAwakeMin="
				+ sleepAwakeMin + ", sleepShallowMin=" + sleepShallowMin
				+ ", sleepDeepMin=" + sleepDeepMin + ", arrayNum=" + arrayNum
				+ ", startSecString=" + startSecString + ", endSecString="
				+ endSecString + ", pSleepStateArray=" + getArrStr() + "]";
	}
	
	/**
	 * Starts with a line break and appends each segment's toString followed by a line break. An
	 * empty list yields just "\r\n", and a null list yields null rather than a string.
	 */
	public String getArrStr(){
		String arr="\r\n";
		if(pSleepStateArray==null)
			arr=null;
		else{
			for(CESleepStateStruct ent:pSleepStateArray){
				arr+=ent.toString()+"\r\n";
			}
		}
		return arr;
	}
}

/*
 * Shared integer codes for sleep states, nap status and time-of-day profile selection, used across
 * the analysis classes.
 */
package com.cymetro.wankasportwristlet.util.sleepdataAnalysis;

public class SleepConstants {


    //睡眠状态的枚举
    public static final int SLEEP_STATE_BEGIN   =0x01;	//刚开始（对应的StartTime为24:00）
    public static final int SLEEP_STATE_AWAKE   =0x02;   //清醒
    public static final int SLEEP_STATE_SHALLOW =0x04;   //浅睡
    public static final int SLEEP_STATE_DEEP    =0x08;   //深睡
    public static final int SLEEP_STATE_END 	 =0x10;	//无数据，即停止佩戴
    /**
     * Codes below this bound are single stage bits with the same values as
     * CESleepStateStruct.CE_SLEEP_TYPE_*. Invalid-data flags start at 0x00010000, which is the
     * range CESleepStateStruct.isDropOff detects.
     */
    public static final int SLEEP_STATE_VALID_MAX  =0x00008000;
    
    public static final int SLEEP_STATE_INVALID_CHARGING =0x00010000; //无数据，充电
    public static final int SLEEP_STATE_INVALID_DROPOFF  =0x00020000;   //无数据，离线
    public static final int SLEEP_STATE_INVALID_MAX 		=0x80000000;
    
    /**
     * These values match the napStatus codes that CENapDataStruct stores, with 0 for a valid nap.
     */
    public static final int NAP_STATUS_VALID             =0x0000;	//有效小睡
    public static final int NAP_STATUS_INVALID_SHORT     =0x0001;	//无效，持续时间不足
    public static final int NAP_STATUS_INVALID_CHARGING  =0x0002; //无数据，充电
    public static final int NAP_STATUS_INVALID_NOTWARING	 =0x0003;   //无数据，离线
    public static final int NAP_STATUS_INVALID_MAX 			 =0x0004;
	
    
    public static final int DEV_STATUS_CHARGING=1;
    
	/**
	 * Indices 0 to 3 select a profile in CESleepGSensorCfg and CESleepNapAnalysisCfg;
	 * GSENSOR_CFG_MAX is the count of profiles and matches no branch.
	 */
	public static final int GSENSOR_CFG_DAY=0;
	public static final int GSENSOR_CFG_MORING=1;
	public static final int GSENSOR_CFG_EVENING=2;
	public static final int GSENSOR_CFG_NIGHT=3;
	public static final int GSENSOR_CFG_MAX=4;
	
	public SleepConstants(){};
}

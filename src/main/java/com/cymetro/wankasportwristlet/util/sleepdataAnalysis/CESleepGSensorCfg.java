/*
 * Holds the motion thresholds for sleep-stage classification under four time-of-day profiles,
 * chosen by a SleepConstants.GSENSOR_CFG_* value. The constructor fills the per-instance sampling
 * settings and copies the matching public static ratios into the private MIDDLE_* fields. The
 * SB/SE/SS/SD methods then turn those ratios into whole-number counts per record interval. The
 * static fields are shared by every instance and can be changed at run time, but a change only
 * affects configs built afterwards, because the values are copied during construction.
 */
package com.cymetro.wankasportwristlet.util.sleepdataAnalysis;

public class CESleepGSensorCfg {
	
	/**
	 * Shared mutable static; every profile branch of the constructor resets it to 6, overwriting
	 * any earlier change.
	 */
	public static int BEGIN_SAMP_NUM=6; //重要
	public static int END_SAMP_NUM= 1; 	//重要
	
	public static double DAY_MIDDLE_SB_NOMOTION_RATIO=0.6;    //重要
	public static double DAY_MIDDLE_SB_MAX_SLOPE_NUM=5;
	public static double DAY_MIDDLE_SE_NOMOTION_RATIO=0.5;
	public static double DAY_MIDDLE_SE_MAX_SLOPE_NUM=8;
	
	public static double MORING_MIDDLE_SB_NOMOTION_RATIO=0.6; //重要
	public static double MORING_MIDDLE_SB_MAX_SLOPE_NUM=5;
	public static double MORING_MIDDLE_SE_NOMOTION_RATIO=0.5;
	public static double MORING_MIDDLE_SE_MAX_SLOPE_NUM=8;
	
	/**
	 * The evening start-of-sleep profile is the strictest of the four: a higher no-motion ratio
	 * and 2.5 slope events per minute instead of 5.
	 */
	public static double EVENING_MIDDLE_SB_NOMOTION_RATIO=0.8; //重要
	public static double EVENING_MIDDLE_SB_MAX_SLOPE_NUM=2.5;
	public static double EVENING_MIDDLE_SE_NOMOTION_RATIO=0.65;
	public static double EVENING_MIDDLE_SE_MAX_SLOPE_NUM=4;
	
	public static double NIGHT_MIDDLE_SB_NOMOTION_RATIO=0.8; //重要
	public static double NIGHT_MIDDLE_SB_MAX_SLOPE_NUM=5;
	public static double NIGHT_MIDDLE_SE_NOMOTION_RATIO=0.5;
	public static double NIGHT_MIDDLE_SE_MAX_SLOPE_NUM=8;
	
	
	//入睡、清醒、浅睡和深睡的指标
	private double	MIDDLE_SB_NOMOTION_RATIO=0.6;  	//判断入睡参数，无人为晃动，篮色比例为大于0.6
	private double	MIDDLE_SB_MAX_SLOPE_NUM=5;       //最大斜率绝对值个数，1分钟小于等于5个
	private double	MIDDLE_SE_NOMOTION_RATIO=0.5;  	//判断清醒参数，正常晃动，篮色比例为大于0.5
	private double	MIDDLE_SE_MAX_SLOPE_NUM=8;       //最大斜率绝对值个数，1分钟小于等于8个

	private double	MIDDLE_SS_NOMOTION_RATIO=0.7;  	//判断浅睡参数，轻微晃动，篮色比例为大于0.7
	private double	MIDDLE_SS_MAX_SLOPE_NUM=2;       //最大斜率绝对值个数，1分钟小于等于2个
	private double	MIDDLE_SD_NOMOTION_RATIO=0.9;  	//判断深睡参数，无明显晃动，篮色比例为大于0.9
	private double	MIDDLE_SD_MAX_SLOPE_NUM=0.6;       //最大斜率绝对值个数，1分钟小于等于0.6个
	
	
	private int 	cfgIndex;				//编号
	private int 	slopeThreshold;			//判定为一次翻身的斜率阈值
	private int 	slopeDuration;			//判定为一次翻身时，要求斜率不小于阈值，并持续指定时间
	private int 	noMotionThreshold;		//篮色记录时，斜率阈值大于该值，认为无晃动，满足篮色统计条件
	private int 	noMotionDuration;		//不记录不显示的时间长度，单位为秒
	private int	 rcdMinInterval;			//睡眠记录间隔，单位为分钟
	private int	 slopeDebounceSec;			//斜率去抖动时间，为秒
	
	private int			stepArithmeticYDayMin=1500;			//睡眠算法中用的阈值
	private int			stepArithmeticYMoringMin=2000;		//睡眠算法中用的阈值
	private int			stepArithmeticYEveningMin=2000;		//睡眠算法中用的阈值
	private int			stepArithmeticYNightMin=2500;		//睡眠算法中用的阈值
	
	/**
	 * Leaves rcdMinInterval and noMotionDuration at 0, so every derived threshold method returns 0
	 * until the setters are called.
	 */
	public CESleepGSensorCfg(){}

	/**
	 * An index outside 0..3 matches no branch and leaves the sampling fields at 0, as the empty
	 * constructor does. Day uses the lowest slope and no-motion thresholds (10 and 25), while
	 * night raises both to 50 and sets slopeDuration to 0.
	 */
	public CESleepGSensorCfg(int gsensorEnum) {
		if (gsensorEnum == SleepConstants.GSENSOR_CFG_DAY) {
			this.cfgIndex = gsensorEnum;
			this.slopeThreshold = 10;
			this.slopeDuration = 1;
			this.noMotionThreshold = 25;
			this.noMotionDuration = 14;
			this.rcdMinInterval=5;
			this.slopeDebounceSec=1;
			
			
			MIDDLE_SB_NOMOTION_RATIO=DAY_MIDDLE_SB_NOMOTION_RATIO;    
			MIDDLE_SB_MAX_SLOPE_NUM=DAY_MIDDLE_SB_MAX_SLOPE_NUM;      
			MIDDLE_SE_NOMOTION_RATIO=DAY_MIDDLE_SE_NOMOTION_RATIO; 	
			MIDDLE_SE_MAX_SLOPE_NUM=DAY_MIDDLE_SE_MAX_SLOPE_NUM;    

			MIDDLE_SS_NOMOTION_RATIO=0.8;  	
			MIDDLE_SS_MAX_SLOPE_NUM=2;    
			MIDDLE_SD_NOMOTION_RATIO=0.85;  	
			MIDDLE_SD_MAX_SLOPE_NUM=0.5;    
			
			BEGIN_SAMP_NUM=6; 
		} 
		else if (gsensorEnum == SleepConstants.GSENSOR_CFG_MORING) {
			this.cfgIndex = gsensorEnum;
			this.slopeThreshold = 15;
			this.slopeDuration = 1;
			this.noMotionThreshold = 35;
			this.noMotionDuration = 14;	
			this.rcdMinInterval=5;
			this.slopeDebounceSec=2;
			
			
			MIDDLE_SB_NOMOTION_RATIO=MORING_MIDDLE_SB_NOMOTION_RATIO;    
			MIDDLE_SB_MAX_SLOPE_NUM=MORING_MIDDLE_SB_MAX_SLOPE_NUM;      
			MIDDLE_SE_NOMOTION_RATIO=MORING_MIDDLE_SE_NOMOTION_RATIO; 	
			MIDDLE_SE_MAX_SLOPE_NUM=MORING_MIDDLE_SE_MAX_SLOPE_NUM;    
 	
			MIDDLE_SS_NOMOTION_RATIO=0.8;  	
			MIDDLE_SS_MAX_SLOPE_NUM=2;    
			MIDDLE_SD_NOMOTION_RATIO=0.85;  	
			MIDDLE_SD_MAX_SLOPE_NUM=0.5; 
			
			BEGIN_SAMP_NUM=6; 
		}
		else if (gsensorEnum == SleepConstants.GSENSOR_CFG_EVENING) {
			this.cfgIndex = gsensorEnum;
			this.slopeThreshold = 15;
			this.slopeDuration = 1;
			this.noMotionThreshold = 35;
			this.noMotionDuration = 14;	
			this.rcdMinInterval=5;
			this.slopeDebounceSec=2;
			
			
			MIDDLE_SB_NOMOTION_RATIO=EVENING_MIDDLE_SB_NOMOTION_RATIO;    
			MIDDLE_SB_MAX_SLOPE_NUM=EVENING_MIDDLE_SB_MAX_SLOPE_NUM;      
			MIDDLE_SE_NOMOTION_RATIO=EVENING_MIDDLE_SE_NOMOTION_RATIO; 	
			MIDDLE_SE_MAX_SLOPE_NUM=EVENING_MIDDLE_SE_MAX_SLOPE_NUM;    
			
			MIDDLE_SS_NOMOTION_RATIO=0.8;  	
			MIDDLE_SS_MAX_SLOPE_NUM=1.5;    
			MIDDLE_SD_NOMOTION_RATIO=0.85;  	
			MIDDLE_SD_MAX_SLOPE_NUM=0.5; 
			
			BEGIN_SAMP_NUM=6; 
		}
		else if (gsensorEnum == SleepConstants.GSENSOR_CFG_NIGHT) {
			this.cfgIndex = gsensorEnum;
			this.slopeThreshold = 50;
			this.slopeDuration = 0;
			this.noMotionThreshold = 50;
			this.noMotionDuration = 14;	
			this.rcdMinInterval=5;
			this.slopeDebounceSec=3;
			
			
			MIDDLE_SB_NOMOTION_RATIO=NIGHT_MIDDLE_SB_NOMOTION_RATIO;    
			MIDDLE_SB_MAX_SLOPE_NUM=NIGHT_MIDDLE_SB_MAX_SLOPE_NUM;      
			MIDDLE_SE_NOMOTION_RATIO=NIGHT_MIDDLE_SE_NOMOTION_RATIO; 	
			MIDDLE_SE_MAX_SLOPE_NUM=NIGHT_MIDDLE_SE_MAX_SLOPE_NUM;    
			
			MIDDLE_SS_NOMOTION_RATIO=0.8;  	
			MIDDLE_SS_MAX_SLOPE_NUM=2;    
			MIDDLE_SD_NOMOTION_RATIO=0.85;  	
			MIDDLE_SD_MAX_SLOPE_NUM=0.5; 
			
			BEGIN_SAMP_NUM=6; 
		}
	}
	
	/**
	 * The base count is the record interval in seconds divided by noMotionDuration + 1 using
	 * integer division; it is then scaled by the ratio and truncated. For the day profile, 5 * 60
	 * / 15 = 20, and 20 * 0.6 = 12.
	 */
	public int SB_NOMOTION_RATIO(){
		int noMotionMaxNum=this.getRcdMinInterval()*60/(this.getNoMotionDuration()+1);
		return(int) (noMotionMaxNum*MIDDLE_SB_NOMOTION_RATIO);
	}
	public int SB_MAX_SLOPE_NUM(){
		// Multiplies the per-minute limit by the minutes in one record. Evening gives 2.5 * 5 =
		// 12.5, truncated to 12, while day gives 25.
		return (int)(MIDDLE_SB_MAX_SLOPE_NUM*this.getRcdMinInterval());
	}
	public int SE_NOMOTION_RATIO(){
		// Uses the same base as SB_NOMOTION_RATIO, so the day profile gives 20 * 0.5 = 10.
		int x = this.getRcdMinInterval()*60/(this.getNoMotionDuration()+1);
		return (int)(x*MIDDLE_SE_NOMOTION_RATIO);
	}
	public int SE_MAX_SLOPE_NUM(){
		return (int)(MIDDLE_SE_MAX_SLOPE_NUM*this.getRcdMinInterval());
	}
	
	
	
	
	public int SS_NOMOTION_RATIO(){
		int x = this.getRcdMinInterval()*60/(this.getNoMotionDuration()+1);
		// Every profile sets the ratio to 0.8 with a base of 20, so the result is 16.
		return (int)(x*MIDDLE_SS_NOMOTION_RATIO);
	}
	
	public int SS_MAX_SLOPE_NUM(){
		// Evening uses 1.5 per minute, so 1.5 * 5 = 7.5 truncates to 7; the other profiles give
		// 10.
		return (int)(this.getRcdMinInterval()*MIDDLE_SS_MAX_SLOPE_NUM);
	}
	public int SD_NOMOTION_RATIO(){
		int x = this.getRcdMinInterval()*60/(this.getNoMotionDuration()+1);
		// Gives 20 * 0.85 = 17 truncated to 17 in every profile, since all four set the same ratio
		// and intervals.
		return (int)(x*MIDDLE_SD_NOMOTION_RATIO);
	}
	
	public int SD_MAX_SLOPE_NUM(){
		// Gives 5 * 0.5 = 2.5, which truncates to 2, so the deep-sleep slope limit is 2 under
		// every profile.
		return (int)(this.getRcdMinInterval()*MIDDLE_SD_MAX_SLOPE_NUM);
	}
	

	
	
	
	public int getCfgIndex() {
		return cfgIndex;
	}

	public void setCfgIndex(int cfgIndex) {
		this.cfgIndex = cfgIndex;
	}

	public int getSlopeThreshold() {
		return slopeThreshold;
	}

	public void setSlopeThreshold(int slopeThreshold) {
		this.slopeThreshold = slopeThreshold;
	}

	public int getSlopeDuration() {
		return slopeDuration;
	}

	public void setSlopeDuration(int slopeDuration) {
		this.slopeDuration = slopeDuration;
	}

	public int getNoMotionThreshold() {
		return noMotionThreshold;
	}

	public void setNoMotionThreshold(int noMotionThreshold) {
		this.noMotionThreshold = noMotionThreshold;
	}

	public int getNoMotionDuration() {
		return noMotionDuration;
	}

	public void setNoMotionDuration(int noMotionDuration) {
		this.noMotionDuration = noMotionDuration;
	}

	public int getRcdMinInterval() {
		return rcdMinInterval;
	}

	public void setRcdMinInterval(int rcdMinInterval) {
		this.rcdMinInterval = rcdMinInterval;
	}

	public int getSlopeDebounceSec() {
		return slopeDebounceSec;
	}

	public void setSlopeDebounceSec(int slopeDebounceSec) {
		this.slopeDebounceSec = slopeDebounceSec;
	}

	
	
}

/*
 * Chooses two limits for merging nearby sleep periods into one nap, based on a
 * SleepConstants.GSENSOR_CFG_* index.
 */
package com.cymetro.wankasportwristlet.util.sleepdataAnalysis;

//小睡判断条件
public class CESleepNapAnalysisCfg {

	private int maxStepsBetweenNap;		//只要从手环平稳到睡眠前OR睡眠后到手环去除这两段行走的步数小于该值就认为是同一次小睡
	private int maxMinDurationBetweenNap;  //同一段小睡判定为同一段的最小时间间隔，单位为分钟 
	
	/**
	 * Day and morning allow a 5-minute gap and evening and night allow 30 minutes; the step limit
	 * is 50 in all four. Any other index leaves both limits at 0.
	 */
	public  CESleepNapAnalysisCfg(int gsensorEnum){
		if (gsensorEnum == SleepConstants.GSENSOR_CFG_DAY) {
			maxStepsBetweenNap = 50;
			maxMinDurationBetweenNap = 5;
		} 
		else if (gsensorEnum == SleepConstants.GSENSOR_CFG_MORING) {
			maxStepsBetweenNap = 50;
			maxMinDurationBetweenNap = 5;
		}
		else if (gsensorEnum == SleepConstants.GSENSOR_CFG_EVENING) {
			maxStepsBetweenNap = 50;
			maxMinDurationBetweenNap = 30;
		}
		else if (gsensorEnum == SleepConstants.GSENSOR_CFG_NIGHT) {
			maxStepsBetweenNap = 50;
			maxMinDurationBetweenNap = 30;
		}
	}

	public int getMaxStepsBetweenNap() {
		return maxStepsBetweenNap;
	}

	public void setMaxStepsBetweenNap(int maxStepsBetweenNap) {
		this.maxStepsBetweenNap = maxStepsBetweenNap;
	}

	public int getMaxMinDurationBetweenNap() {
		return maxMinDurationBetweenNap;
	}

	public void setMaxMinDurationBetweenNap(int maxMinDurationBetweenNap) {
		this.maxMinDurationBetweenNap = maxMinDurationBetweenNap;
	}
	
	
}

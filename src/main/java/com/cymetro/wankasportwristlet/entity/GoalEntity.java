/*
 * Holds a user's sleep goal in seconds and step goal. The no-argument constructor sets 8 hours
 * (28800) and 10000 steps, which are not the 36000 and 20000 returned by the default getters. The
 * setters store any value, and nothing here applies the MIN constants.
 */
package com.cymetro.wankasportwristlet.entity;

import java.io.Serializable;

public class GoalEntity implements Serializable{
	/***
	 * 默认睡眠目标
	 */
	private final int defaultSleepGoal = 36000;
	/***
	 * 默认运动目标
	 */
	private final int defaultSportGoal = 20000;
	/***
	 * 默认最低睡眠目标
	 */
	public static final int MIN_SLEEP_DATA = 18000;
	/***
	 * 默认最低运动目标
	 */
	public static final int MIN_STEP_DATA = 2000;
	private int sleepGoal;//8小时
	private int exGoal;
	public int getSleepGoal() {
		return sleepGoal;
	}
	public void setSleepGoal(int sleepGoal) {
		this.sleepGoal = sleepGoal;
	}
	public int getExGoal() {
		return exGoal;
	}
	public void setExGoal(int exGoal) {
		this.exGoal = exGoal;
	}
	public GoalEntity() {
		sleepGoal = 60 * 60 * 8;
		exGoal = 10000;
	}
	public GoalEntity(int sleepGoal, int exGoal) {
		this.sleepGoal = sleepGoal;
		this.exGoal = exGoal;
	}
	public int getDefaultSleepGoal() {
		return defaultSleepGoal;
	}
	public int getDefaultSportGoal() {
		return defaultSportGoal;
	}

}

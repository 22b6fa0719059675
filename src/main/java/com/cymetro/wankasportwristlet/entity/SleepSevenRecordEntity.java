/*
 * Holds one day's sleep total and its goal for a seven-day view, along with that day's date as
 * strings.
 */
package com.cymetro.wankasportwristlet.entity;

import com.cymetro.wankasportwristlet.Constants;

import java.io.Serializable;

public class SleepSevenRecordEntity implements Serializable{

    /**
     * Returns only the amount above goal: ts 500 with goal 480 gives 20, and anything at or below
     * goal gives 0.
     */
    public int getOverTs(){
        return ts-goal>0?ts-goal:0;
    }

    /**
     * The goal comes from the shared Constants.goalEntity, not from the day's data, so it must be
     * set before this runs. Date parts are unpadded and the year is counted from 2000: year 5,
     * month 3, day 7 gives "5-3-7".
     */
    public SleepSevenRecordEntity(ADaySleepData entity) {
		ts = entity.getTotalSleepLenth();
		goal = Constants.goalEntity.getDefaultSleepGoal();
		date = (int)entity.getYearSub2k()+"-"+(int)entity.getMonth()+"-"+(int)entity.getDay();
		year = ""+(int)entity.getYearSub2k();
		month = ""+(int)entity.getMonth();
		day = ""+(int)entity.getDay();
	}

	public SleepSevenRecordEntity(int ts, int goal, String date, String year, String month, String day) {
        this.ts = ts;
        this.goal = goal;
        this.date = date;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * year, month and day are left null here, so only the date string is available.
     */
    public SleepSevenRecordEntity(int ts, String date, int goal) {
        this.ts = ts;
        this.goal = goal;
        this.date = date;
    }

    //总计时长
    private int ts;

    //目标时长
    private int goal;

    private String date;

    private String year;

    private String month;

    private String day;

    public int getTs() {
        return ts;
    }

    public void setTs(int ts) {
        this.ts = ts;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }
}

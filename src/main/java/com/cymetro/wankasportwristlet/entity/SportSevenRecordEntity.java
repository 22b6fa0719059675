/*
 * Holds one day's step total and its step goal for a seven-day view, along with that day's date as
 * strings.
 */
package com.cymetro.wankasportwristlet.entity;

import com.cymetro.wankasportwristlet.Constants;

import java.io.Serializable;

public class SportSevenRecordEntity implements Serializable{

    /**
     * Returns only the steps above goal: 12,000 with goal 10,000 gives 2,000, and anything at or
     * below goal gives 0.
     */
    public int getOverTs() {
        return ts - goal > 0?ts - goal:0;
    }

    /**
     * The goal comes from the shared Constants.goalEntity, which must be set first. The date is
     * joined from unpadded parts with the year counted from 2000: year 5, month 3, day 7 gives
     * "5-3-7".
     */
    public SportSevenRecordEntity(ADaySportData entity) {
		ts = entity.getTotalSteps();
		goal = Constants.goalEntity.getDefaultSportGoal();
		year = ""+(int)entity.getYearSub2k();
		month =""+(int)entity.getMonth();
		day = ""+(int)entity.getDay();
		date = year+"-"+month+"-"+day;
	}

	public SportSevenRecordEntity(int ts, int goal, String date, String year, String month, String day) {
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
    public SportSevenRecordEntity(int ts,  String date,int goal) {
        this.ts = ts;
        this.goal = goal;
        this.date = date;
    }

    //总计步数
    private int ts;

    //目标步数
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

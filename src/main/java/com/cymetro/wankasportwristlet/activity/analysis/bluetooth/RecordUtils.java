/*
 * Static helpers for record charts: unit text for a unit code, number formatting with a chosen
 * number of decimals, and month arithmetic on millisecond timestamps in the default calendar.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import com.cymetro.wankasportwristlet.util.WeightUnit;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 记录工具类
 */
public class RecordUtils {
	/***
	 * 从一个单位判断属于什么单位，是重量单位，无单位，还是百分比，还是kcal单位
	 * @param unit
	 * @return String 
	 */
	public static String getUnitText(int unit) {
		String str = null;
		switch(unit) {
		case 0:
			str = WeightUnit.getUnitStr();
			break;
		case 1:
			str = "%";
			break;
		case 2:
			str = "kcal";
			break;
		case 3:
			str = "";
			break;
		default:
			throw new IllegalArgumentException("unit is not a IllegalArgument");
		}
		return str;
	}
	/**
	 * bValue 0, 1 or 2 sets the most decimals shown, and trailing zeros are dropped. With 1, 61.27
	 * becomes 61.3 and 60.0 becomes 60; any other bValue uses the locale's default pattern.
	 */
	public static String getDrawText(double value, int bValue, String unit) {
		DecimalFormat df;
		switch(bValue) {
		case 0:
			df = new DecimalFormat("#");
			break;
		case 1:
			df= new DecimalFormat("#.#");
			break;
		case 2:
			df = new DecimalFormat("#.##");
			break;
		default:
			df = new DecimalFormat();
			break;
		}
		return df.format(value) + unit;
	}
	/**
	 * Number of days in the month that contains time, from 28 to 31.
	 */
	public static int dayOfMonth(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int dayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		return dayNum;
	}
	/**
	 * 取两个毫秒之间有多少个月
	 */
	public static int disOfMonth(long sTime, long eTime) {
		// Counts calendar month boundaries and ignores days: November to the following February
		// gives 12 + 1 − 10 = 3.
		Calendar start = new GregorianCalendar(); 
		start.setTimeInMillis(sTime);
		Calendar end = new GregorianCalendar(); 
		end.setTimeInMillis(eTime); 
		int disOfMonth = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR))*12 + 
				end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
		return disOfMonth;
	}
	
}

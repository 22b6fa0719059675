/*
 * Sets up BarDataTimeHelper for monthly bars: the gap between two dates is counted in months, and
 * dates appear as month strings both on screen and when shared.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import com.cymetro.wankasportwristlet.activity.analysis.BarDataTimeHelper;

import java.util.Date;

/**
 * 线下记录的月时间转换辅助函数
 */
public class RecordMonthTimeHelper extends BarDataTimeHelper {
	public RecordMonthTimeHelper() {
		super();
	}
	@Override
	public int getDelta(Date rangeStart, Date rangeEnd) {
		return getDeltaMonth(rangeStart, rangeEnd);
	}
	@Override
	public String getDateStr(Date date) {
		return toMonthStr(date);
	}
	
	@Override
	public String getDateStrForShare(Date date){
		return toMonthStr(date);
	}
	
}

/*
 * Formats day-based bar chart labels: the gap between dates is measured in days, labels read
 * month/day, and share text uses BarDataHolder's day-with-unit template.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import com.cymetro.wankasportwristlet.activity.analysis.BarDataHolder;
import com.cymetro.wankasportwristlet.activity.analysis.BarDataTimeHelper;

import java.util.Date;

public class RecordDayTimeHelper extends BarDataTimeHelper {

	public int getDelta(Date from, Date to) {
		return getDeltaDay(from, to);
	}

	public String getDateStr(Date d) {
		return toDayStr(d, "MM/dd", false);
	}

	@Override
	public String getDateStrForShare(Date d) {
		return toDayStr(d, BarDataHolder.OUT_TEMPLATE_MM_DD_WITH_UNIT, false);
	}
}

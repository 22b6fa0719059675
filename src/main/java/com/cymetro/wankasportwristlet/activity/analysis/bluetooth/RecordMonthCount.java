/*
 * Monthly summary row with the same fields as RecordDayCount; its constructors only forward to the
 * superclass, and RecordMonthCountDao reads and writes it in month_count_info.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

public class RecordMonthCount extends RecordDayCount{
	public RecordMonthCount() {
	}

	/**
	 * Used for placeholder rows, which have no averages and take is_count from the caller.
	 */
	public RecordMonthCount(Integer user_id, Integer user_type, long time,
			Integer is_count) {
		super(user_id, user_type, time, is_count);
	}

	public RecordMonthCount(Integer user_id, long time, double average_weight,
			double average_calorie, double average_skeleton,
			double average_fat, double average_wet, double average_muscle,
			double average_entrails_fat, double average_bmi, Integer is_count,
			Integer user_type) {
		super(user_id, time, average_weight, average_calorie, average_skeleton,
				average_fat, average_wet, average_muscle, average_entrails_fat,
				average_bmi, is_count, user_type);
	}
	
}

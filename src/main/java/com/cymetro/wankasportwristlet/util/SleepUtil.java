/*
 * Produces a sleep advice string. A quality percentage is taken from deep sleep over total sleep.
 * A two-level RangeKeyValue table, selected per sex, is then looked up first by total sleep and
 * then by that quality.
 */
package com.cymetro.wankasportwristlet.util;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;

import java.util.Map;

public class SleepUtil {
	/**
	 * 睡眠质量（深睡占比），
	 * if totalMinuts==0,return 0
	 *
	 * @param totalMinuts
	 * @param deepMinuts
	 * @param lowMinuts
	 * @param wakeupCount
	 * @param wakeupTime
	 * @return
	 */
	private static int getQuality(int totalMinuts, int deepMinuts,
                                  int lowMinuts, int wakeupCount, int wakeupTime) {
		// Integer percentage of deep sleep with truncation, for example 120 deep of 480 total
		// gives 25; a zero total returns 0 instead of dividing by zero.
		return totalMinuts == 0 ? 0 : 100 * deepMinuts / totalMinuts;
	}

	public static String getReminderStr(int totalMinuts, int deepMinuts,
                                        int lowMinuts, int wakeupCount, int wakeupTime) {
		// The three inner tables share the boundaries 60, 75 and 90 and take their texts from the
		// less_sleep, ok_sleep and over_sleep arrays; all tables are rebuilt on every call.
		RangeKeyValue<Integer, String> lessMinutes = new RangeKeyValue<Integer, String>(
				new Integer[] { 60, 75, 90 }, App.getInstance().getResources().getStringArray(R.array.less_sleep));
		RangeKeyValue<Integer, String> okMinutes = new RangeKeyValue<Integer, String>(
				new Integer[] { 60, 75, 90 }, App.getInstance().getResources().getStringArray(R.array.ok_sleep));
		RangeKeyValue<Integer, String> moreMinutes = new RangeKeyValue<Integer, String>(
				new Integer[] { 60, 75, 90 }, App.getInstance().getResources().getStringArray(R.array.over_sleep));
		// The outer table uses the boundaries 25200 and 32400 to choose among the three inner
		// tables.
		RangeKeyValue<Integer, RangeKeyValue<Integer, String>> durationSuggest = new RangeKeyValue<Integer, RangeKeyValue<Integer, String>>(
				new Integer[] { 7 * 3600, 9 * 3600 }, new RangeKeyValue[] {
				lessMinutes, okMinutes, moreMinutes });

		// Only the key 1 is mapped, which is why the lookup below uses get(1).
		Integer[] sexs = new Integer[] { 1 };
		RangeKeyValue[] datas = new RangeKeyValue[] { durationSuggest };
		Map<Integer, RangeKeyValue<Integer, RangeKeyValue<Integer, String>>> sexSuggest = RangeKeyValue
				.generateMap(sexs, datas);
		int quality = getQuality(totalMinuts, deepMinuts,
				lowMinuts, wakeupCount, wakeupTime);
		return sexSuggest.get(1).getValue(totalMinuts)
				.getValue(quality);
	}
}

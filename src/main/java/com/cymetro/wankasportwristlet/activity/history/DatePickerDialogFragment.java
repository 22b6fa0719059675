/*
 * Builds a date picker dialog from two fragment arguments: an optional latest date in milliseconds
 * and a default date string in yyyy-MM-dd. getInstance stores them in the Bundle, showDialog
 * overwrites the default date and shows the fragment, and onCreateDialog reads both back. The host
 * Activity is cast to DatePickerDialog.OnDateSetListener to receive the chosen date.
 */
package com.cymetro.wankasportwristlet.activity.history;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.cymetro.wankasportwristlet.util.TimeUtil;

/**
 * 日期选择框<br>
 * 1.传递maxDataLong：最大时间毫秒<br>
 * 2.宿主activity需要实现DatePickerDialog.OnDateSetListener，实现其onDateSet回调<br>
 * 3.默认时间：defaultDate，格式yyyy-MM-dd
 */
public class DatePickerDialogFragment extends DialogFragment {

	/**
	 * 获取日期选择框<br>
	 * 
	 * @param defaultDate
	 *            默认显示日期
	 * @param maxDateLong
	 *            最大日期毫秒数，传null时会自动获取系统时间
	 * @return 默认配置日期选择框Fragment
	 */
	public static DatePickerDialogFragment getInstance(Long maxDateLong,
			String defaultDate) {
		DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
		Bundle bundle = new Bundle();
		// 最大日期
		if (maxDateLong != null) {
			// The key is left out when null, so onCreateDialog falls back to the current time.
			bundle.putLong("maxDateLong", maxDateLong);
		}
		// 默认日期
		bundle.putString("defaultDate", defaultDate);
		datePicker.setArguments(bundle);
		return datePicker;
	}

	/**
	 * One day (86400000 ms) is subtracted whether or not a bound was given, so with the current
	 * time the latest selectable date is yesterday. That date also becomes the default when
	 * defaultDate is missing or null. The cast throws ClassCastException if the host Activity does
	 * not implement the listener.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// 最大日期毫秒数
		long maxDateLong = getArguments().getLong("maxDateLong",
				System.currentTimeMillis()) - 86400000;
		// 默认日期的y、m、d数组
		int[] ymd = TimeUtil.string2ymd(getArguments().getString("defaultDate",
				TimeUtil.long2String(maxDateLong, "yyyy-MM-dd")), "yyyy-MM-dd");
		// 日期选择框
		DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
				(DatePickerDialog.OnDateSetListener) getActivity(), ymd[0], ymd[1], ymd[2]);
		// 设置最大日期
		datePicker.getDatePicker().setMaxDate(maxDateLong);
		return datePicker;
	}

	/**
	 * 显示日期选择框<br>
	 * 
	 * @param defaultDate
	 *            默认显示时间
	 * @param fm
	 *            FragmentManager
	 */
	public void showDialog(String defaultDate, FragmentManager fm) {
		// The isAdded check keeps a repeated call from showing the same fragment twice while it is
		// still attached.
		if (!isAdded()) {
			// 替换默认日期
			getArguments().putString("defaultDate", defaultDate);
			// 显示日期选择框
			show(fm, "datePicker");
		}
	}
}

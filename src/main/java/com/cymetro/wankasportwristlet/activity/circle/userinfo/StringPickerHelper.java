/*
 * Builds two pickers on top of StringPickerFragment and turns its string results into numbers.
 * showTimePicker splits an "HH:MM" default across hour and minute wheels filled by getHourList and
 * getMinList, then reports the chosen time with its total minutes. showOneTimePicker offers one
 * wheel of eight localized duration labels and maps the chosen label back to minutes by its
 * position. Each callback's boolean result is returned unchanged, so it decides whether the picker
 * closes.
 */
package com.cymetro.wankasportwristlet.activity.circle.userinfo;

import android.support.v4.app.FragmentActivity;

import com.cymetro.wankasportwristlet.R;

import java.util.ArrayList;
import java.util.Arrays;

public class StringPickerHelper {

	public interface GetTime{
		boolean onGetTime(String timeStr,int hour, int min,int totalMinute);
	}
	public static void showTimePicker(FragmentActivity activity,String defaultTime,final GetTime callback){
		// defaultTime must contain a colon; without one, timeParts[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] timeParts = defaultTime.split(":");
		final ArrayList<String> listA=getHourList();
		final ArrayList<String> listB=getMinList();
		StringPickerFragment.show(activity,timeParts[0],timeParts[1],null,listA, listB,null, new StringPickerFragment.ResultCallback() {

			@Override
			public boolean onResultCallback(String a, String b,String c) {
				Integer aa = Integer.valueOf(a);
				Integer bb = Integer.valueOf(b);
				// Worked example: wheels at "07" and "30" give "07:30", hour 7, minute 30 and a
				// total of 7*60+30 = 450.
				return callback.onGetTime(a+":"+b,aa,bb,aa*60+bb);
			}
		});
	}
	public static ArrayList<String> getMinList() {
		final ArrayList<String> listB= new ArrayList<String>();
		// Produces "00" through "59"; the hour list below produces "00" through "23".
		for (int i = 0; i <60; ++i) {
			listB.add(addZero(i));
		}
		return listB;
	}
	public static ArrayList<String> getHourList() {
		final ArrayList<String> listB= new ArrayList<String>();
		for (int i = 0; i <24; ++i) {
			listB.add(addZero(i));
		}
		return listB;
	}


	public interface GetOneTime{
		boolean onGetOneTime(String timeStr,int totalMinute);
	}
	public static void showOneTimePicker(FragmentActivity activity,String defaultTime,final GetOneTime callback){

		final ArrayList<String> timeList = new ArrayList<String>(Arrays.asList(
				activity.getString(R.string.wanka_261, 15),
				activity.getString(R.string.wanka_261, 30),
				activity.getString(R.string.wanka_261, 45),
				activity.getString(R.string.wanka_262, 1),
				activity.getString(R.string.wanka_263, 1,15),
				activity.getString(R.string.wanka_263, 1,30),
				activity.getString(R.string.wanka_263, 1,45),
				activity.getString(R.string.wanka_262, 2)
				));
		// The wheel gets a copy of the list, so timeList stays unchanged for the index lookup in
		// the callback.
		StringPickerFragment.show(activity,defaultTime,null, null, (ArrayList<String>) timeList.clone(), null, null,  new StringPickerFragment.ResultCallback() {

			@Override
			public boolean onResultCallback(String a, String b,String c) {
				// entries are spaced 15 minutes apart, starting at 15
				int index=timeList.indexOf(a);
				// For example, the fourth label has index 3 and gives 60 minutes; a label not in
				// the list gives index -1 and so 0 minutes.
				return callback.onGetOneTime(a,(index+1)*15);
			}
		});
	}



	/**
	 * Same padding as in StringPickerFragment: 5 becomes "05", while 10 and above are returned as
	 * they are.
	 */
	public static String addZero(int in) {
		return in < 10 ? "0" + in : String.valueOf(in);
	}


}

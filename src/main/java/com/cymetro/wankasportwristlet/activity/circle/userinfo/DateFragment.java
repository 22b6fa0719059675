/*
 * Shows a date picker that slides up over the host activity and reports the chosen date back to
 * it. showCheck sets the static type, gives the decor view an id and adds the fragment there under
 * a named back-stack entry, with the initial date as an argument. onCreateView builds zero-padded
 * year, month and day lists, preselects either their middle entries or a parsed "year-month-day"
 * argument, and wires three NumberPickerViews. The year and month listeners rebuild the day list,
 * and every listener recomputes textString. OK hands textString to an activity implementing
 * GetDate; a tap on the root view, Cancel or OK pops the entry again.
 */
package com.cymetro.wankasportwristlet.activity.circle.userinfo;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.view.NumberPickerView;
import com.cymetro.wankasportwristlet.view.NumberPickerView.onSelectListener;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class DateFragment extends Fragment implements OnClickListener {
	/**
	 * Read when the year list is built and each time textString is recomputed, to subtract the
	 * chosen year from the current one.
	 */
	Calendar calendar;
	private static final String BACK_STACK_NAME = "DateFragment";
	private View container;
	private ProgressBar mProgressBar;
	private int heith = 600;
	/**
	 * Current selections as strings; they come from the padded picker lists, except the initial
	 * month "6".
	 */
	String nian, yue, ri, textString;
	private NumberPickerView nian_picker, day_picker, yue_picker;
	private Button canel, ok;
	/**
	 * Static, so the value from the last showCheck call applies to every instance created
	 * afterwards.
	 */
	private static int type = 1;// 0：从去年起往后的年份，1：1920年至去年
	String initialDate = "";
	private ArrayList<String> nianList = new ArrayList<String>();
	private ArrayList<String> yueList = new ArrayList<String>();
	private ArrayList<String> dayList = new ArrayList<String>();

	/**
	 * The decor view gets a resource id so it can act as the container for add(); the entry is
	 * named BACK_STACK_NAME so close() can pop it by name.
	 */
	public static void showCheck(final Activity activity, String initialDate, int activityname) {
		type = activityname;
		activity.getWindow().getDecorView().setId(R.id.decor_view);
		Bundle bundle = new Bundle();
		bundle.putString("initialDatedaet", initialDate);
		activity.getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.animator.add_from_the_bottom_up, R.animator.add_from_top_to_bottom,
						R.animator.add_from_the_bottom_up, R.animator.add_from_top_to_bottom)
				.add(R.id.decor_view, Fragment.instantiate(activity, DateFragment.class.getName(), bundle))
				.addToBackStack(BACK_STACK_NAME).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String[] strings = new String[] {};
		
      // The argument should be "year-month-day"; any other number of parts falls through to the
      // default selection below.
      if (getArguments() != null && getArguments().getString("initialDatedaet")!=null){
    	    strings = getArguments().getString("initialDatedaet").split("-");
       }
		calendar=Calendar.getInstance();

		if (type==0) {
			// Twelve years, from last year to ten years ahead.
			for (int i = calendar.get(Calendar.YEAR) - 1; i < calendar.get(Calendar.YEAR) +11; i++) {
				nianList.add(addZoo((i)));
			}
		}else {
			// From 1920 up to last year; the current year itself is left out.
			for (int i = 1920; i < calendar.get(Calendar.YEAR) ; i++) {
				nianList.add(addZoo((i)));
			}
		}
		
		Log.d("liu", "calendar.YEAR="+Calendar.YEAR);
		// This default month only sizes the initial day list: June has 30 days, so ri defaults to
		// the middle entry "16".
		yue = "6";
		for (int i = 1; i < 13; i++) {
			yueList.add(addZoo((i)));
		}
		// The default year is the middle of the list; with type 0 that is index 6, five years
		// after the current one.
		nian = "" + nianList.get(nianList.size() / 2);
		for (int i = 1; i < getDaysByYearAndMonth(Integer.parseInt(nian), Integer.parseInt(yue)) + 1; i++) {
			dayList.add(addZoo((i)));
		}
		ri = "" + dayList.get(dayList.size() / 2);
		View view = inflater.inflate(R.layout.fragment_date, container, false);
		canel = (Button) view.findViewById(R.id.canel);
		canel.setOnClickListener(this);
		ok = (Button) view.findViewById(R.id.ok);
		ok.setOnClickListener(this);
		nian_picker = (NumberPickerView) view.findViewById(R.id.NumberPickerView1);
		day_picker = (NumberPickerView) view.findViewById(R.id.NumberPickerView3);
		yue_picker = (NumberPickerView) view.findViewById(R.id.NumberPickerView2);
		// Each part is parsed only to check it; a non-numeric part jumps to the empty catch,
		// skipping all three setData calls and keeping the default nian, yue and ri.
		if (strings.length == 3) {
			try {
				Integer.parseInt(strings[1]);
				Integer.parseInt(strings[0]);
				Integer.parseInt(strings[2]);
				// The day list is rebuilt for the given year and month, so a given day such as
				// "31" is found only in months that have it.
				dayList = new ArrayList<String>();
				for (int i = 1; i < getDaysByYearAndMonth(Integer.parseInt(strings[0]), Integer.parseInt(strings[1])) + 1; i++) {
					dayList.add(addZoo((i)));
				}
				// indexOf compares strings, so the parts must match the list format exactly, such
				// as "05" rather than "5"; otherwise -1 is passed.
				nian_picker.setData(nianList,nianList.indexOf(strings[0]));
				yue_picker.setData(yueList,yueList.indexOf(strings[1]));
				day_picker.setData(dayList,dayList.indexOf(strings[2]));
				nian = strings[0];
				yue = strings[1];
				ri = strings[2];
			} catch (Exception ex) {
			}
			
		} else {
			nian_picker.setData(nianList);
			yue_picker.setData(yueList);
			day_picker.setData(dayList);
		}
		// textString is what OK delivers: the date, fengeString, then the current year minus the
		// chosen year, e.g. a year 25 below the current one ends in "25".
		textString=nian + "-" + yue + "-" + ri + fengeString +(calendar.get(Calendar.YEAR)-Integer.parseInt(nian));
		view.findViewById(R.id.root_view).setOnClickListener(this);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);

		this.container = view.findViewById(R.id.date_linearlayout);
		// Slides the panel 200 px up into place over 500 ms, then sizes it to half the screen
		// height.
		ObjectAnimator.ofFloat(this.container, "translationY", 200, 0).setDuration(500).start();
		this.container.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels / 2);
		initPickerView();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Animates the panel down by its own height as the view is torn down.
		ObjectAnimator.ofFloat(container, "translationY", 0, container.getHeight()).setDuration(500).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("Fragment:" + requestCode + ";" + resultCode + ";" + data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
		
			default:
				break;
			}
		}
	}

	/**
	 * The host activity implements this to receive textString; callbackActivity checks for it at
	 * runtime.
	 */
	public interface GetDate {
		public void onGetdate(String data);
	}
	/**
	 * Separator between the date and the year difference in textString.
	 */
	public static final String fengeString="dafecdf";

	/**
	 * Delivers only when the activity implements GetDate and the string is non-null, then pops the
	 * fragment.
	 */
	private void callbackActivity(String calendar) {
		if (getActivity() instanceof GetDate) {
			if (calendar != null) {
				((GetDate) getActivity()).onGetdate(calendar);
				close();
			}
		}
	}

	/**
	 * The inclusive pop removes this fragment's named entry, which reverses the add from showCheck
	 * with its custom animations.
	 */
	private void close() {
		getFragmentManager().popBackStack(BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onClick(View v) {
		// A tap on the root view, Cancel or OK closes the picker; only OK reports the value.
		switch (v.getId()) {
		case R.id.root_view:
			close();
			break;
		case R.id.canel:
			close();
			break;
		case R.id.ok:
			callbackActivity(textString);
			close();
			break;
		default:
			break;
		}

	}

	private void initPickerView() {
		// A year change rebuilds the day list, since February's length depends on leap years.
		nian_picker.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				nian = text;
				dayList = new ArrayList<String>();
				for (int i = 1; i < getDaysByYearAndMonth(Integer.parseInt(nian), Integer.parseInt(yue)) + 1; i++) {
					dayList.add(addZoo((i)));
				}
				Log.d("liu", "nianday="+ri);
				// Clamps a day that no longer exists, e.g. "29" with month "02" in a non-leap year
				// becomes "28".
				if (dayList.indexOf(ri)==-1) {
					ri=dayList.get(dayList.size()-1);
				}
				day_picker.setData(dayList,dayList.indexOf(ri));
				textString=nian + "-" + yue + "-" + ri + fengeString +(calendar.get(Calendar.YEAR)-Integer.parseInt(nian));
			}
		});
		yue_picker.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				yue = text;
				dayList = new ArrayList<String>();
				for (int i = 1; i < getDaysByYearAndMonth(Integer.parseInt(nian), Integer.parseInt(yue)) + 1; i++) {
					dayList.add(addZoo((i)));
				}
				Log.d("liu", "yueday="+ri);
				if (dayList.indexOf(ri)==-1) {
					ri=dayList.get(dayList.size()-1);
				}
				day_picker.setData(dayList,dayList.indexOf(ri));
				textString=nian + "-" + yue + "-" + ri + fengeString +(calendar.get(Calendar.YEAR)-Integer.parseInt(nian));
			}
		});

		// A day change only rebuilds the string; the lists stay as they are.
		day_picker.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				Log.d("liu", "day="+ri);
				ri = text;
				textString=nian + "-" + yue + "-" + ri + fengeString +(calendar.get(Calendar.YEAR)-Integer.parseInt(nian));
			}
		});

	}

	/**
	 * Gregorian leap rule: divisible by 4 but not by 100, or by 400, so 1900 gives February 28
	 * days and 2000 gives 29. Any month other than 2, 4, 6, 9 or 11, including out-of-range
	 * values, gives 31.
	 */
	int getDaysByYearAndMonth(int year, int month) {
		int days = 1;
		final boolean ISLEAPYEAR = (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
		if (2 == month) {
			if (ISLEAPYEAR) {
				days = 29;
			} else {
				days = 28;
			}
		} else {
			if (4 == month || 6 == month || 9 == month || 11 == month) {
				days = 30;
			} else {
				days = 31;
			}
		}
		return days;
	}

	/**
	 * Pads values below 10 with one leading zero, so 7 becomes "07" and 12 stays "12".
	 */
	String addZoo(int i) {
		if (i < 10) {
			return "0" + i;
		} else
			return "" + i;
	}

	

}

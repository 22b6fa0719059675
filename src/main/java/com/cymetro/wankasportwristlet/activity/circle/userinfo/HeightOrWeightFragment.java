/*
 * Shows a bottom picker that lets the user choose either a height or a weight and reports the
 * choice to the host activity. The static type, set by showHeightCheck (0) or showWeightCheck (1),
 * decides which of the layout's three pickers are hidden and which argument keys onCreateView
 * reads. In height mode one picker offers a range of whole numbers. In weight mode two pickers
 * hold a whole part and a fraction. The picker listeners keep textString current, as the height
 * alone or as "whole.fraction". OK passes textString and type to an activity implementing
 * GetHeightOrWeight, and every button closes the fragment by popping its named back-stack entry.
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
public class HeightOrWeightFragment extends Fragment implements OnClickListener {
	private static final String BACK_STACK_NAME = "HeightOrWeightFragment";
	private View container;
	private ProgressBar mProgressBar;
	/**
	 * Default inclusive ranges: height 100–250 and weight whole part 30–200; the show methods'
	 * arguments override them.
	 */
	private int shengaoStrat = 100, shengaoEnd = 250, tizhongStrat = 30, tizhongEnd = 200;
	/**
	 * Current selections; textString is rebuilt from them on every picker change, and OK delivers
	 * it.
	 */
	String shenggao, tizhong1, tizhong2, textString;
	private NumberPickerView heightPicker, weightFractionPicker, weightWholePicker;
	private Button canel, ok;
	/**
	 * Values of type, passed back with the result so the activity can tell height from weight.
	 */
	public static final int shengao = 0, tizhong = 1;
	/**
	 * Static, so it keeps the value from the last showWeightCheck or showHeightCheck call;
	 * showCheck leaves it unchanged.
	 */
	private static int type = 0;
	Calendar calendar;
	private ArrayList<String> shenggaolist = new ArrayList<String>();
	private ArrayList<String> tizhong1list = new ArrayList<String>();
	private ArrayList<String> tizhong2list = new ArrayList<String>();
	private String initValue = "";

	/**
	 * Adds the fragment like the other show methods but stores only a "heith" argument.
	 */
	public static void showCheck(final Activity activity, int heith) {
		activity.getWindow().getDecorView().setId(R.id.decor_view);
		Bundle bundle = new Bundle();
		bundle.putInt("heith", heith);
		activity.getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.animator.add_from_the_bottom_up, R.animator.add_from_top_to_bottom,
						R.animator.add_from_the_bottom_up, R.animator.add_from_top_to_bottom)
				.add(R.id.decor_view, Fragment.instantiate(activity, HeightOrWeightFragment.class.getName(), bundle))
				.addToBackStack(BACK_STACK_NAME).commit();
	}

	/**
	 * Weight mode: the initial value goes under "initvaluedd", a different key from the one height
	 * mode uses.
	 */
	public static void showWeightCheck(final Activity activity, int stratnumber, int endnumber, String initValuedd) {
		type = 1;
		activity.getWindow().getDecorView().setId(R.id.decor_view);
		Bundle bundle = new Bundle();
		Log.d("liu", "stratnumber"+stratnumber);
		bundle.putInt("stratnumber", stratnumber);
		bundle.putString("initvaluedd", initValuedd);
		bundle.putInt("endnumber", endnumber);
		activity.getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.animator.add_from_the_bottom_up, R.animator.add_from_top_to_bottom,
						R.animator.add_from_the_bottom_up, R.animator.add_from_top_to_bottom)
				.add(R.id.decor_view, Fragment.instantiate(activity, HeightOrWeightFragment.class.getName(), bundle))
				.addToBackStack(BACK_STACK_NAME).commit();
	}
	public static void showHeightCheck(final Activity activity, int stratnumber, int endnumber, String initValuedd) {
		type = 0;
		activity.getWindow().getDecorView().setId(R.id.decor_view);
		Bundle bundle = new Bundle();
		Log.d("liu", "stratnumber"+stratnumber);
		bundle.putInt("stratnumber", stratnumber);
		bundle.putString("initValueheight", initValuedd);
		bundle.putInt("endnumber", endnumber);
		activity.getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.animator.add_from_the_bottom_up, R.animator.add_from_top_to_bottom,
						R.animator.add_from_the_bottom_up, R.animator.add_from_top_to_bottom)
				.add(R.id.decor_view, Fragment.instantiate(activity, HeightOrWeightFragment.class.getName(), bundle))
				.addToBackStack(BACK_STACK_NAME).commit();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Shares the date picker layout: the first picker is height, the second the weight's whole
		// part and the third its fraction.
		View view = inflater.inflate(R.layout.fragment_date, container, false);
		view.findViewById(R.id.root_view).setOnClickListener(this);
		canel = (Button) view.findViewById(R.id.canel);
		canel.setOnClickListener(this);
		ok = (Button) view.findViewById(R.id.ok);
		ok.setOnClickListener(this);
		heightPicker = (NumberPickerView) view.findViewById(R.id.NumberPickerView1);
		weightWholePicker = (NumberPickerView) view.findViewById(R.id.NumberPickerView2);
		weightFractionPicker = (NumberPickerView) view.findViewById(R.id.NumberPickerView3);
		if (type == 1) {
			heightPicker.setVisibility(View.GONE);
			if (getArguments() != null){
				// getInt without a default yields 0 when the key is absent.
				tizhongStrat = getArguments().getInt("stratnumber");
				tizhongEnd = getArguments().getInt("endnumber");
				// Concatenating with "" turns a missing string into "null", so initValue is never
				// null in this branch.
				initValue = "" + getArguments().getString("initvaluedd");
				Log.d("liu", "initValue" + initValue);
				Log.d("liu", "tizhongEnd" + tizhongEnd);
			}
			// Both ends are inclusive; the default 30–200 gives 171 entries and the middle default
			// "115".
			for (int i = tizhongStrat; i < tizhongEnd + 1; i++) {
				tizhong1list.add(addZooY(i));
			}
			tizhong1 = "" + tizhong1list.get(tizhong1list.size() / 2);
			// A 0–25 range gets fractions 0, 5, …, 60 (13 entries, default "30"); any other range
			// gets digits 0–9 (default "5").
			if (tizhongStrat==0&&tizhongEnd==25) {
				for (int i = 0; i < 61; i+=5) {
					tizhong2list.add(""+i);
				}
			}else {
				for (int i = 0; i < 10; i++) {
					tizhong2list.add(""+i);
				}
			}
			
			tizhong2 = "" + tizhong2list.get(tizhong2list.size() / 2);
			if (initValue != null) {
				if (initValue.indexOf(".") != -1) {
					// Splits at the first dot, e.g. "65.5" into "65" and "5"; each part must
					// appear in its list to be preselected.
					String[] strings = new String[] { initValue.substring(0, initValue.indexOf(".")), initValue.substring(initValue.indexOf(".") + 1, initValue.length()) };
					if (strings.length == 2) {
						weightWholePicker.setData(tizhong1list, tizhong1list.indexOf(strings[0]));
						weightFractionPicker.setData(tizhong2list, tizhong2list.indexOf(strings[1]));
						tizhong1 = strings[0];
						tizhong2 = strings[1];
					} else if (initValue.split("/"+getString( R.string.wanka_256)).length == 2) {
						weightWholePicker.setData(tizhong1list, tizhong1list.indexOf(initValue.split(getString( R.string.wanka_256))[0]));
						weightFractionPicker.setData(tizhong2list, tizhong2list.indexOf(initValue.split(getString( R.string.wanka_256))[1]));
						tizhong1 = initValue.split(getString( R.string.wanka_256))[0];
						tizhong2 = initValue.split(getString( R.string.wanka_256))[1];
					} else {
						weightWholePicker.setData(tizhong1list);
						weightFractionPicker.setData(tizhong2list);
					}
				} else {
					weightWholePicker.setData(tizhong1list);
					weightFractionPicker.setData(tizhong2list);
				}
			} else {
				weightWholePicker.setData(tizhong1list);
				weightFractionPicker.setData(tizhong2list);
			}
			// With the defaults above this gives "115.5".
			textString = tizhong1 + "." + tizhong2;
		} else {
			weightFractionPicker.setVisibility(View.GONE);
			weightWholePicker.setVisibility(View.GONE);
			if (getArguments() != null){
				// Defaults are given here, so missing keys keep the 100–250 range.
				shengaoStrat = getArguments().getInt("stratnumber", shengaoStrat);
				shengaoEnd = getArguments().getInt("endnumber", shengaoEnd);
				initValue = getArguments().getString("initValueheight");
				Log.d("liu", "initValue" + initValue);
			}
			// addZoo only pads values below 10, so typical heights such as 170 stay "170".
			for (int i = shengaoStrat; i < shengaoEnd + 1; i++) {
				shenggaolist.add(addZoo((i)));
			}
			// The middle of 100–250 (151 entries) is "175", which remains the result if no valid
			// initial value is given.
			shenggao = "" + shenggaolist.get(shenggaolist.size() / 2);
			textString=shenggao;
			// Parsing only checks initValue; a null or non-numeric value throws, which leaves the
			// picker with no preselection and textString at the middle value.
			try {
				Integer.parseInt(initValue);
				heightPicker.setData(shenggaolist, shenggaolist.indexOf(initValue));
				textString=initValue;
			} catch (Exception ex) {
				heightPicker.setData(shenggaolist);
			}

		}

		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);

		this.container = view.findViewById(R.id.date_linearlayout);
		// Half the screen height; the panel then slides 200 px up over 500 ms.
		this.container.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels / 2);

		ObjectAnimator.ofFloat(this.container, "translationY", 200, 0).setDuration(500).start();
		initPickerView();
		return view;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Slides the panel down by its own height as the view is torn down.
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
	 * type carries the static type: 0 for height and 1 for weight.
	 */
	public interface GetHeightOrWeight {
		public void onGetWeightOrHeightdata(String dataString, int type);
	}

	/**
	 * Delivers only when the activity implements the interface and the string is non-null, then
	 * pops the fragment.
	 */
	private void callbackActivity(String string) {
		if (getActivity() instanceof GetHeightOrWeight) {
			if (string != null) {
				((GetHeightOrWeight) getActivity()).onGetWeightOrHeightdata(string, type);
				close();
			}
		}
	}

	private void close() {
		// The inclusive pop removes the named entry added by whichever show method was used.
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
		// Each listener updates its own part and rebuilds textString; the weight listeners join
		// the new part with the other part's current value.
		heightPicker.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				shenggao = text;
				textString = shenggao;
			}
		});
		weightWholePicker.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				tizhong1 = text;
				textString = tizhong1 + "." + tizhong2;
			}
		});

		weightFractionPicker.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				tizhong2 = text;
				textString = tizhong1 + "." + tizhong2;
			}
		});

	}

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

	String addZoo(int i) {
		if (i < 10) {
			return "0" + i;
		} else
			return "" + i;
	}

	/**
	 * Weights are listed without padding, unlike heights.
	 */
	String addZooY(int i) {
		return "" + i;
	}

}

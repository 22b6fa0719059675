/*
 * Displays up to three NumberPickerView wheels in a half-screen panel over the activity window and
 * hands the selected strings to a ResultCallback when OK is tapped. show packs the defaults and
 * option lists into the fragment arguments, adds the fragment on the decor view under a named
 * back-stack entry, and then attaches the callback to the returned instance. onCreateView reads
 * the arguments, fills each wheel whose list is non-null and hides the rest, and initPickerView
 * keeps resultStrA to resultStrC in step with each wheel. The callback's boolean result decides
 * whether the panel closes; the background and cancel views close it without calling back.
 */
package com.cymetro.wankasportwristlet.activity.circle.userinfo;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.view.NumberPickerView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class StringPickerFragment extends Fragment implements View.OnClickListener {

	/**
	 * Return true to close the picker after taking the values, or false to keep it open, for
	 * example to refuse a choice.
	 */
	public interface ResultCallback {
		public boolean onResultCallback(String a, String b,String c);
	}

	private static final String BACK_STACK_NAME = StringPickerFragment.class.getSimpleName();
	/**
	 * Current selection per wheel: it starts as the default passed to show and is overwritten by
	 * that wheel's select listener, so a hidden wheel keeps its default.
	 */
	private String resultStrA;
	private String resultStrB;
	private String resultStrC;
	private View container;
	private NumberPickerView pickerA;
	private NumberPickerView pickerB;
	private NumberPickerView pickerC;
	private ArrayList<String> listA;
	private ArrayList<String> listB;
	private ArrayList<String> listC;
	private ResultCallback mCallback;

	public static StringPickerFragment show(FragmentActivity activity,String defaultA,String defaultB,String defaultC,ArrayList<String> listA,ArrayList<String> listB,ArrayList<String> listC,ResultCallback callback){
		activity.getWindow().getDecorView().setId(R.id.decor_view);

		Bundle argument = new Bundle();
		argument.putString("defaultA",defaultA);
		argument.putString("defaultB",defaultB);
		argument.putString("defaultC",defaultC);
		argument.putStringArrayList("listA", listA);
		argument.putStringArrayList("listB", listB);
		argument.putStringArrayList("listC", listC);

		StringPickerFragment fragment = (StringPickerFragment)Fragment.instantiate(activity,StringPickerFragment.class.getName(), argument);

		activity.getSupportFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.add_from_the_bottom_up, R.anim.add_from_top_to_bottom, R.anim.add_from_the_bottom_up, R.anim.add_from_top_to_bottom)
		.add(R.id.decor_view,fragment)
		.addToBackStack(BACK_STACK_NAME)
		.commit();
		// The callback lives only in this field, not in the arguments; setting it after commit
		// still works because commit only schedules the transaction, so no click can arrive before
		// this line.
		fragment.setCallback(callback);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(getArguments()!=null){
			resultStrA = getArguments().getString("defaultA");
			resultStrB = getArguments().getString("defaultB");
			resultStrC= getArguments().getString("defaultC");
			listA= getArguments().getStringArrayList("listA");
			listB= getArguments().getStringArrayList("listB");
			listC= getArguments().getStringArrayList("listC");
		}
		View view = inflater.inflate(R.layout.fragment_date, container, false);

		view.findViewById(R.id.root_view).setOnClickListener(this);
		view.findViewById(R.id.canel).setOnClickListener(this);
		view.findViewById(R.id.ok).setOnClickListener(this);

		pickerA = (NumberPickerView) view.findViewById(R.id.NumberPickerView1);
		pickerB = (NumberPickerView) view.findViewById(R.id.NumberPickerView2);
		pickerC = (NumberPickerView) view.findViewById(R.id.NumberPickerView3);


		// A null list hides that wheel, and its result then stays at the default given to show, so
		// a one-wheel picker with null defaults reports null for b and c.
		if(listA!=null)
			pickerA.setData(listA,resultStrA);
		else
			pickerA.setVisibility(View.GONE);
		if(listB!=null)
			pickerB.setData(listB,resultStrB);
		else
			pickerB.setVisibility(View.GONE);
		if(listC!=null)
			pickerC.setData(listC,resultStrC);
		else
			pickerC.setVisibility(View.GONE);


		this.container = view.findViewById(R.id.date_linearlayout);
		// Fixes the panel height at half the screen height in pixels, e.g. 960 on a display 1920
		// pixels tall.
		this.container.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels/2;

		initPickerView();

		ObjectAnimator.ofFloat(this.container, "translationY", 200,0).setDuration(500).start();

		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Slides the panel down by its own height as the view goes away.
		ObjectAnimator.ofFloat(container, "translationY",0 ,  container.getHeight()).setDuration(500).start();
	}


	private void performCallback(){
		// Without a callback, OK does nothing and the panel stays open; with one, the panel closes
		// only when the callback returns true.
		if(mCallback!=null)
			if(mCallback.onResultCallback(resultStrA,resultStrB,resultStrC))
				close();
	}



	private void close() {
		getFragmentManager().popBackStack(BACK_STACK_NAME,FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void setCallback(ResultCallback callback) {
		this.mCallback = callback;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.root_view:
			close();
			break;

		case R.id.canel:
			close();
			break;

		case R.id.ok:
			performCallback();
			break;

		}
	}



	private void initPickerView() {

		// Each listener only stores the text; nothing is reported until OK is tapped.
		pickerA.setOnSelectListener(new NumberPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				resultStrA=text;
			}
		});
		pickerB.setOnSelectListener(new NumberPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				resultStrB=text;
			}
		});
		pickerC.setOnSelectListener(new NumberPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				resultStrC=text;
			}
		});

	}


	/**
	 * Pads single digits with a leading zero, e.g. 7 gives "07" and 12 gives "12".
	 */
	String addZoo(int i){


		return i < 10 ? "0" + i : "" + i;
	}


}

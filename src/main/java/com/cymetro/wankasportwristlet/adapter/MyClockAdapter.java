/*
 * Lists alarm clocks with time, repeat days and an on/off button, and lets the user toggle, pick
 * or delete them. The adapter works on the caller's own list, so toggles and deletions change it
 * directly. After each change, setSharedPreferences writes the whole list as JSON through
 * SharedPreferenceUtils and updates the owning fragment's save layout and top line. A plain tap on
 * a row forwards that clock to the OnClockChose listener, if one is set.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.common.util.TimeRender;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.UserMyClockFragment;
import com.cymetro.wankasportwristlet.entity.MyClockEntity;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClockAdapter extends BaseAdapter {
	/**
	 * Shared with the caller, not copied; every edit below happens on this list.
	 */
	private List<MyClockEntity> clocks;
	private LayoutInflater inflate;
	private OnClockChose onClockChose;
	private SharedPreferences.Editor editor;
	/**
	 * A single field reassigned on every getView call, so it refers to the holder of the row bound
	 * most recently.
	 */
	ViewHolder holder = null;
	Context context;
	private UserMyClockFragment fragment;
	private boolean blueIsConnect;

	public MyClockAdapter(LayoutInflater inflate, List<MyClockEntity> clocks,
			Context context, UserMyClockFragment fragment, Boolean blueIsConnect) {
		this.blueIsConnect = blueIsConnect;
		this.clocks = clocks;
		this.inflate = inflate;
		this.context = context;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return clocks.size();
	}

	@Override
	public Object getItem(int position) {
		return clocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyClockEntity clock = clocks.get(position);
		View view = null;
		if (convertView == null) {
			view = inflate.inflate(R.layout.my_clock_item, null);
			holder = new ViewHolder();
			holder.tv_clock_time = (TextView) view
					.findViewById(R.id.tv_clock_time);
			holder.tv_clock_week = (TextView) view
					.findViewById(R.id.tv_clock_week);
			holder.btn_clock_switch = (Button) view
					.findViewById(R.id.btn_clock_switch);
			holder.item_right = (RelativeLayout) view
					.findViewById(R.id.item_right);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Shows the time as hour:minute, with each part passed through TimeRender.addZero.
		holder.tv_clock_time.setText(TimeRender.addZero(clock.getHour()) + ":"
				+ TimeRender.addZero(clock.getMin()));
		// Switch state 1 draws the open icon; any other value draws the closed icon.
		if (clock.getSwitchState() == 1) {
			holder.btn_clock_switch.setBackgroundResource(R.drawable.open_icon);
		} else {
			holder.btn_clock_switch
					.setBackgroundResource(R.drawable.close_icon);

		}

		holder.btn_clock_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the entity's switchState: 1 becomes 0, and any other value is treated as
				// off and becomes 1.
				if (clock.getSwitchState() == 1) {
					holder.btn_clock_switch
							.setBackgroundResource(R.drawable.close_icon);
					clock.setSwitchState(0);
				} else {
					holder.btn_clock_switch
							.setBackgroundResource(R.drawable.open_icon);
					clock.setSwitchState(1);
				}
				// The same object is put back at its index, so positions stay stable. The list is
				// then saved and every row is rebound from the new state.
				clocks.remove(position);
				clocks.add(position, clock);
				setSharedPreferences();
				notifyDataSetChanged();
			}
		});

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing when no listener has been set.
				if (onClockChose != null) {
					onClockChose.onClockChose(clocks.get(position));
				}
			}
		});

		// Returning true consumes the long press, so the plain click listener does not also fire.
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setMessage(
								App.getInstance().getResources()
										.getString(
												R.string.quedingshanchuzhetiaonaozhong))
						.setPositiveButton(R.string.queding,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Removes by the position captured when the row was bound,
										// then saves and redraws so row indices match the list
										// again.
										clocks.remove(position);
										setSharedPreferences();
										notifyDataSetChanged();
									}
								})
						.setNegativeButton(R.string.caenl, null).create();
				dialog.show();
				return true;
			}
		});

		// Builds the repeat text from seven flags matched by index to the week string array. Each
		// set day is followed by a space except index 6; e.g. flags 0 and 2 set give week[0] + " "
		// + week[2] + " ".
		String weekDays = "";
		boolean[] repeatTime = clock.getRepeatStates();
		String[] week = getStringArrayResoures(R.array.week, App.getInstance());
		if (repeatTime[0]) {
			weekDays += week[0] + " ";
		}
		if (repeatTime[1]) {
			weekDays += week[1] + " ";
		}
		if (repeatTime[2]) {
			weekDays += week[2] + " ";
		}
		if (repeatTime[3]) {
			weekDays += week[3] + " ";
		}
		if (repeatTime[4]) {
			weekDays += week[4] + " ";
		}
		if (repeatTime[5]) {
			weekDays += week[5] + " ";
		}
		if (repeatTime[6]) {
			weekDays += week[6];
		}
		holder.tv_clock_week.setText(weekDays);
		// Overrides the joined text: all seven days set shows wanka_157, none set shows wanka_155,
		// and mixed sets keep the joined labels.
		if (repeatTime[0] && repeatTime[1] && repeatTime[2] && repeatTime[3]
				&& repeatTime[4] && repeatTime[5] && repeatTime[6]) {
			holder.tv_clock_week.setText(App.getInstance().getResources()
					.getString(R.string.wanka_157));
		} else if (!repeatTime[0] && !repeatTime[1] && !repeatTime[2]
				&& !repeatTime[3] && !repeatTime[4] && !repeatTime[5]
				&& !repeatTime[6]) {
			holder.tv_clock_week.setText(App.getInstance().getResources()
					.getString(R.string.wanka_155));
		}

		return view;
	}

	public void setOnClockChose(OnClockChose listener) {
		onClockChose = listener;
	}

	/**
	 * Receives the clock of a tapped row.
	 */
	public interface OnClockChose {
		void onClockChose(MyClockEntity clock);
	}

	/**
	 * Reads a string-array resource from the given context; used here for the weekday labels.
	 */
	public static String[] getStringArrayResoures(int resourcesId,
			Context context) {
		String[] result = context.getResources().getStringArray(resourcesId);
		return result;
	}

	public class ViewHolder {
		TextView tv_clock_time;
		TextView tv_clock_week;
		RelativeLayout item_right;
		Button btn_clock_switch;
	}

	/**
	 * 将闹钟列表转成JSON保存
	 */
	public void setSharedPreferences() {
		// Each save also updates the fragment: the save layout is shown, and the top line is
		// hidden only when the list is empty.
		fragment.showSavaLayout(true);
		Log.d("liu", "clocks=" + clocks.size());
		if (clocks.size() == 0) {
			fragment.showTopLine(false);
		} else {
			fragment.showTopLine(true);
		}
		JSONArray jsonArray = new JSONArray();
		// Each clock becomes one object: key 41 holds the hour, 42 the minute, 44 the switch
		// state, and 43 an array of seven 0/1 repeat flags in week order. A clock that throws
		// JSONException is still appended with whatever fields were set before the failure.
		for (MyClockEntity entity : clocks) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("42", entity.getMin());
				obj.put("44", entity.getSwitchState());
				obj.put("41", entity.getHour());
				JSONArray xinqingArray = new JSONArray();
				xinqingArray.put(boolean2int(entity.getRepeatStates()[0]));
				xinqingArray.put(boolean2int(entity.getRepeatStates()[1]));
				xinqingArray.put(boolean2int(entity.getRepeatStates()[2]));
				xinqingArray.put(boolean2int(entity.getRepeatStates()[3]));
				xinqingArray.put(boolean2int(entity.getRepeatStates()[4]));
				xinqingArray.put(boolean2int(entity.getRepeatStates()[5]));
				xinqingArray.put(boolean2int(entity.getRepeatStates()[6]));
				obj.put("43", xinqingArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(obj);
		}

		Log.d("liu", jsonArray.toString());
		// The whole list is written each time, replacing what was stored before.
		SharedPreferenceUtils.getInstance().setNewClock(jsonArray.toString());
	}

	/**
	 * @param b
	 *            :布尔值
	 * @return 1：true 0:false
	 */
	private int boolean2int(boolean b) {

		return b ? 1 : 0;
	}

}

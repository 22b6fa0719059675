/*
 * Holds one alarm: hour, minute, seven weekday repeat flags and a switch value, built either
 * directly or from a JSON object with the Alarm* keys.
 */
package com.cymetro.wankasportwristlet.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClockEntity implements Serializable {
	private int hour;
	private int min;

	private boolean[] repeatStates;
	private int switchState;

	public MyClockEntity() {
	}

	public MyClockEntity(int hour, int min, boolean[] repeatStates, int switchState) {
		super();
		this.hour = hour;
		this.min = min;
		this.repeatStates = repeatStates;
		this.switchState = switchState;
	}

	/**
	 * A JSONException is printed and swallowed, so fields parsed before the failure keep their
	 * values and the rest stay at defaults; repeatStates stays null if parsing fails before it is
	 * allocated.
	 */
	public MyClockEntity(JSONObject jo) {
		try {
			this.switchState = jo.getInt("AlarmSwitch");
			this.hour = jo.getInt("AlarmTimeHour");
			this.min = jo.getInt("AlarmTimeMinute");
			repeatStates = new boolean[7];
			JSONArray ja = jo.getJSONArray("AlarmWeekRepeat");
			for (int i = 0; i < ja.length(); i++) {
				// Each non-zero entry becomes true; a shorter array leaves the remaining days
				// false, and an array longer than seven entries throws an index exception, which
				// the JSONException catch does not handle.
				repeatStates[i]=ja.getInt(i)!=0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getSwitchState() {
		return switchState;
	}

	public void setSwitchState(int switchState) {
		this.switchState = switchState;
	}

	public boolean[] getRepeatStates() {
		return repeatStates;
	}

	public void setRepeatStates(boolean[] repeatStates) {
		this.repeatStates = repeatStates;
	}

}

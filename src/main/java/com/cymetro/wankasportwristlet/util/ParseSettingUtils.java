/*
 * Reads the user's stored setting strings from App's user info and turns them into wristband
 * structures: alarms from setting 4, the free reminder from setting 5, and display and reminder
 * switches from the device-setting JSON. Each public static method parses on its own with
 * org.json. On a JSONException it prints the trace, swallows the exception and returns null, so
 * callers must check for null. The private helpers at the bottom turn numeric flags into booleans.
 * The two getBool methods are instance methods that map "true"/"false" text to flag values.
 */
package com.cymetro.wankasportwristlet.util;

import android.content.SharedPreferences;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.Free_notice_struct;
import com.cymetro.wankasportwristlet.entity.MyClockEntity;
import com.cymetro.wankasportwristlet.entity.Send_Alarm_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Send_Dev_Setting_Struct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseSettingUtils {
	SharedPreferences sharedPreferences;

	/**
	 * 解析设备设置中的各项开关，设置结构并未组装，返回值始终为null
	 * */
	public static  Send_Dev_Setting_Struct  getDevs_Setting(){
		Send_Dev_Setting_Struct deviceSets =null ;
		try {
			// The device-setting string is a JSON object whose key "2" holds, as a string, another
			// object with flag keys "21" to "2a"; any missing key throws JSONException and ends
			// parsing.
			String str = App.getInstance().getUserInfo().getDeviceSetting();
			JSONObject allObject=new JSONObject(str);
			String jsonstr=allObject.getString("2");//这里jsonstr是{ "21": "1", "22" : "0" }
			JSONObject jsonObject=new JSONObject(jsonstr);
			// Each flag is on unless its text is exactly "0", so "1", "2" or any other value count
			// as on.
			boolean is24xiaoshizhi=getBooleanByNumber(jsonObject.getString("21"));
			boolean isJuYangTiXing_liangping=getBooleanByNumber(jsonObject.getString("22"));
			boolean isnaoZhongTiXing_liangping=getBooleanByNumber(jsonObject.getString("23"));
			boolean isnaoZhongTiXing_zhengdong=getBooleanByNumber(jsonObject.getString("24"));
			boolean isdiDianTiXing_liangping=getBooleanByNumber(jsonObject.getString("25"));
			boolean isdiDianTiXing_zhengdong=getBooleanByNumber(jsonObject.getString("26"));
			boolean isshouJiDuanXin_liangping=getBooleanByNumber(jsonObject.getString("27"));
			boolean isshouJiDuanXin_zhengdong=getBooleanByNumber(jsonObject.getString("28"));
			boolean isshouJidianhua_liangping=getBooleanByNumber(jsonObject.getString("29"));
			boolean isshouJidianhua_zhengdong=getBooleanByNumber(jsonObject.getString("2a"));

			// Each eight-slot array holds the _zhengdong flag, then the _liangping flag, then a
			// fixed true and five false.
			boolean [] clock = new boolean[] {isnaoZhongTiXing_zhengdong , isnaoZhongTiXing_liangping ,true,false,false,false,false ,false};
			boolean [] power = new boolean[] {isdiDianTiXing_zhengdong , isdiDianTiXing_liangping ,true,false,false,false,false ,false};
			boolean [] note = new boolean[] {isshouJiDuanXin_zhengdong , isshouJiDuanXin_liangping ,true,false,false,false,false ,false};
			boolean [] phone = new boolean[] {isshouJidianhua_zhengdong , isshouJidianhua_liangping ,true,false,false,false,false ,false};
			OtherUtils.Convert(phone);
			OtherUtils.Convert(note);
			OtherUtils.Convert(clock);
			OtherUtils.Convert(power);

			// show_time[0] becomes 1 when key "21" is anything other than "0"; the second byte
			// stays 0.
			byte b = 0;
			if (is24xiaoshizhi) {
				b = 1;
			}

			byte[] show_time = new byte[] { b, 0 };//24小时制
			Send_Dev_Setting_Struct.CallEnable callEnable = new Send_Dev_Setting_Struct.
					CallEnable(isshouJidianhua_zhengdong,isshouJidianhua_liangping,false);
			Send_Dev_Setting_Struct.MsgEnable msgEnable = new Send_Dev_Setting_Struct.
					MsgEnable(isshouJiDuanXin_zhengdong,isshouJiDuanXin_liangping,false);
			Send_Dev_Setting_Struct.AlarmEnable alarmEnable = new Send_Dev_Setting_Struct.
					AlarmEnable(isnaoZhongTiXing_zhengdong,isnaoZhongTiXing_liangping,false);
			Send_Dev_Setting_Struct.LowpowerEnable lowpowerEnable=new Send_Dev_Setting_Struct.
					LowpowerEnable(isdiDianTiXing_zhengdong,isdiDianTiXing_liangping,false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return deviceSets;
	}
	/**
	 * 得到需要提醒的闹钟数组,设置的闹钟，并不一定都要提醒
	 *
	 * @return
	 */
	public static List<Send_Alarm_Info_Struct> getDevAlarm() {
		List<Send_Alarm_Info_Struct> alarmList = null;
		// Setting 4 is expected to be a JSON array of alarm objects; null, empty or "{}" skips all
		// parsing and returns null.
		String result = App.getInstance().getUserInfo().getUserSettingBySetId(4);
		if (result == null || result.equals("") || result.equals("{}")) {
			// 为空，不做任何操作
		} else {
			List<MyClockEntity> clocks = new ArrayList<MyClockEntity>();
			try {
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Keys "41", "42" and "44" hold hour, minute and switch state as decimal text;
					// Integer.parseInt throws NumberFormatException on bad text, which is not
					// caught here and reaches the caller.
					int hour = Integer.parseInt(jsonObject.getString("41"));
					int min = Integer.parseInt(jsonObject.getString("42"));
					int switchstate = Integer.parseInt(jsonObject.getString("44"));
					// Key "43" must hold at least seven ints, Sunday first; any non-zero value
					// marks that day, and an eighth false slot pads the array to eight.
					JSONArray tempArray = jsonObject.getJSONArray("43");
					boolean sunday =      int2boolean(tempArray.getInt(0));
					boolean monday =      int2boolean(tempArray.getInt(1));
					boolean Tuesday =     int2boolean(tempArray.getInt(2));
					boolean Wednesday =   int2boolean(tempArray.getInt(3));
					boolean Thursday =    int2boolean(tempArray.getInt(4));
					boolean Friday =      int2boolean(tempArray.getInt(5));
					boolean Saturday =    int2boolean(tempArray.getInt(6));
					clocks.add(new MyClockEntity(hour, min,
							new boolean[] { sunday, monday,
									Tuesday, Wednesday, Thursday, Friday,
									Saturday, false }, switchstate));
				}


				// The list is created only after every entry has parsed, so a JSONException in any
				// entry leaves the result null rather than partly filled.
				alarmList = new ArrayList<Send_Alarm_Info_Struct>();
				for (int i = 0; i < clocks.size(); i++) {
					// Only switch state exactly 1 is sent; e.g. three alarms switched 1, 0, 1 give
					// two structs, and all off gives an empty list, not null.
					if (clocks.get(i).getSwitchState() == 1) {//这个闹钟是需要提醒的
						byte week_repeat = OtherUtils.Convert(clocks.get(i).getRepeatStates());
						Send_Alarm_Info_Struct temp = new Send_Alarm_Info_Struct(
								week_repeat, (byte)clocks.get(i).getHour(),(byte)clocks.get(i).getMin());
						alarmList.add(temp);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return alarmList;
	}

	public static Free_notice_struct getFreeRemind() {
		String jsString = App.getInstance().getUserInfo().getUserSettingBySetId(5);
		Free_notice_struct free_notice_struct = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsString);
			// Key "56" is the on/off state; any non-zero value, such as 2, becomes true and is
			// sent as byte 1.
			boolean startState = int2boolean(jsonObject.getInt("56"));
			// Each int goes through its decimal text into Byte.parseByte, so a value outside
			// -128..127, such as 200, throws an uncaught NumberFormatException.
			String unsporString = jsonObject.getInt("51")+"";
			String startTimeHour = jsonObject.getInt("52")+"";
			String startTimeMinute = jsonObject.getInt("53")+"";
			String endTimeHour = jsonObject.getInt("54")+"";
			String endTimeMinute = jsonObject.getInt("55")+"";
			free_notice_struct = new Free_notice_struct(
					(byte) boolean2int(startState),Byte.parseByte(unsporString),Byte.parseByte(startTimeHour),
					Byte.parseByte(startTimeMinute), Byte.parseByte(endTimeHour),Byte.parseByte(endTimeMinute));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return free_notice_struct;
	}


	/**
	 * 给定参数，返回0或者1
	 * 
	 * @param parma
	 * @return
	 */
	public String getBool(String parma) {
		// Returns "1" only for exactly "true"; "false", null and any other text give "0".
		String bool = "0";
		if ("true".equals(parma)) {
			bool = "1";
		} else if ("false".equals(parma)) {
			bool = "0";
		}
		return bool;
	}

	public boolean getBool1(String parma) {
		boolean bool = false;
		if ("true".equals(parma)) {
			bool = true;
		} else if ("false".equals(parma)) {
			bool = false;
		}
		return bool;
	}

	private static int boolean2int(boolean b) {
		return b ? 1 : 0;
	}
	private static boolean int2boolean(int i) {
		return i != 0;
	}
	/**
	 * Only exactly "0" is false, so null or "abc" return true.
	 */
	private static boolean getBooleanByNumber(String number){
		boolean bool = true;
		if ("0".equals(number)) {
			bool = false;
		}
		return bool;
	}
}

/*
 * Stores login, device, goal and app settings in two Android SharedPreferences files, reached
 * through one lazily created shared instance from getInstance. Per-user values live in the
 * "LOGINUSER" file: credentials, device addresses, goals, notice counts, member selection and
 * upload flags. App-wide switches such as ring, vibration, voice, language and scale unit live in
 * the SYSTEM_GLOBAL_PARAM_SETTING file, so clear() wipes only the per-user side. Most setters
 * write with commit(), which blocks until the value is stored. The QQ health, WeChat, notification
 * type and email listener setters use apply(), which returns before the write reaches disk.
 */
package com.cymetro.wankasportwristlet.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.entity.Send_Dev_Motor_Set_Info;
import com.cymetro.wankasportwristlet.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferenceUtils {

	public static final String SYSTEM_CONFIGURATION = "SYSTEM_CONFIGURATION";
	public static final String SYSTEM_SPACE_REMIND = "SYSTEM_SPACE_REMIND";
	public static final String SYSTEM_CLOCK_ALARM = "SYSTEM_CLOCK_ALARM";
	public static final String OLDCLOCK = "OLDCLOCK";
	/**
	 * Per-user preferences file "LOGINUSER", shared by most getters and setters below and emptied
	 * by clear().
	 */
	SharedPreferences loginUserShared;
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static SharedPreferenceUtils instance;
	public final String SYSTEM_GLOBAL_PARAM_SETTING = "SYSTEM_GLOBAL_PARAM_SETTING";
	/**
	 * App-wide preferences file; clear() does not touch it, so these settings survive a wipe of
	 * the user data.
	 */
	private SharedPreferences globalSharedPref;
	public static final String SYSTEM_SPORT_GOAL = "SYSTEM_SPORT_GOAL";
	public static final String SYSTEM_SLEEP_GOAL = "SYSTEM_SLEEP_GOAL";
	public static final String SMS_RECEIVE_NUM = "SMS_RECEIVE_NUM";
	public final String SYSTEM_RING_SWITCH = "SYSTEM_RING_SWITCH";
	public final String SYSTEM_VIBRATOR_SWITCH = "SYSTEM_VIBRATOR_SWITCH";
	public static final String LAUG_STR = "LAUG_STR";
	public static final String SYSTEM_VOICE_SWITCH = "SYSTEM_VOICE_SWITCH";
	public static final String LAUCH_SHOW = "LAUCH_SHOW";
	public static final String SYSTEM_NOTICE_NUM = "SYSTEM_NOTICE_NUM";
	public static final String SYSTEM_LAST_UPDATE_TIME = "SYSTEM_LAST_UPDATE_TIME";
	public static final String SYSTEM_SHARE_TYPE = "SYSTEM_SHARE_TYPE";

	/**
	 * Private so instances come only from getInstance; it needs App.getInstance() to return a
	 * usable Context when first called.
	 */
	private SharedPreferenceUtils() {
		loginUserShared = App.getInstance().getSharedPreferences(
				"LOGINUSER", Context.MODE_APPEND);
		globalSharedPref = App.getInstance().getSharedPreferences(
				SYSTEM_GLOBAL_PARAM_SETTING, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads calling first at the same time cannot build two instances over
	 * the same files.
	 */
	public static synchronized SharedPreferenceUtils getInstance() {
		if (instance == null) {
			instance = new SharedPreferenceUtils();
		}
		return instance;
	}
	
	public void setNeedReConnectStatus(boolean status) {
		loginUserShared.edit().putBoolean("NEED_RECONNECTION", status).commit();
	}
	
	public boolean getNeedReConnectStatus() {
		return loginUserShared.getBoolean("NEED_RECONNECTION", false);
	}
	
	/**
	 * Opens any named preferences file on each call and reads one boolean key, returning false
	 * when the key is absent.
	 */
	public boolean getSharedDefault(String shareName, String data) {
		return App
				.getInstance()
				.getSharedPreferences(shareName, Context.MODE_APPEND)
				.getBoolean(data, false);
	}

	/**
	 * A null argument leaves that stored value unchanged; commit still runs even when nothing was
	 * put.
	 */
	public void setUsernamePassword(String username, String password) {
		SharedPreferences.Editor editor = loginUserShared.edit();
		if (username != null) {
			editor.putString("LOGINUSERNAME", username);
		}
		if (password != null) {
			editor.putString("LOGINPASSWORD", password);
		}
		editor.commit();
	}

	public void setSystemNoticeNum(int num) {
		SharedPreferences.Editor editor = loginUserShared.edit();
		// Negative counts are clamped, so -3 is stored as 0.
		if (num >= 0) {
			editor.putInt(SYSTEM_NOTICE_NUM, num);
		} else {
			editor.putInt(SYSTEM_NOTICE_NUM, 0);
		}
		editor.commit();
	}

	public int getSystemNoticeNum() {
		return loginUserShared.getInt(SYSTEM_NOTICE_NUM, 0);
	}

	public void addSystemNoticeNum() {
		int num = getSystemNoticeNum();
		SharedPreferences.Editor editor = loginUserShared.edit();
		// A negative stored count is left as is; commit then writes nothing new.
		if (num >= 0) {
			editor.putInt(SYSTEM_NOTICE_NUM, ++num);
		}
		editor.commit();
	}

	public void subtractSystemNoticeNum() {
		int num = getSystemNoticeNum();
		SharedPreferences.Editor editor = loginUserShared.edit();
		// Decrements stop at zero: a stored 1 becomes 0, and a stored 0 stays 0.
		if (num > 0) {
			editor.putInt(SYSTEM_NOTICE_NUM, --num);
		} else {
			editor.putInt(SYSTEM_NOTICE_NUM, 0);
		}
		editor.commit();
	}

	public void setSystemNoticeUpdateTime(String time) {
		SharedPreferences.Editor editor = loginUserShared.edit();
		if (time != null) {
			editor.putString(SYSTEM_LAST_UPDATE_TIME, time);
		}
		editor.commit();
	}

	public String getSystemNoticeUpdateTime() {
		return loginUserShared.getString(SYSTEM_LAST_UPDATE_TIME, "");
	}

	public String getUserId() {
		// Falls back to "10000" until setUserId has stored a value.
		return loginUserShared.getString("LOGINUSERID", "10000");
	}

	public void setUserId(String userid) {
		SharedPreferences.Editor editor = loginUserShared.edit();
		if (userid != null) {
			editor.putString("LOGINUSERID", userid);
		}
		editor.commit();
	}

	public String getUsername() {
		return loginUserShared.getString("LOGINUSERNAME", "user");
	}

	public String getPassword() {
		return loginUserShared.getString("LOGINPASSWORD", "");
	}

	/**
	 * Only device types 1 and 3 have a key; any other type, or a null address, stores nothing.
	 */
	public void setBlueToothAddress(int dev_type, String address) {
		SharedPreferences.Editor editor = loginUserShared.edit();
		if (address != null) {
			if (dev_type == 1) {
				editor.putString("BLUETOOTH_ADRESS", address);
			} else if (dev_type == 3) {
				editor.putString("bluetooth_scale_adress", address);
			}
		}
		editor.commit();
	}

	/**通过设备类型（一级类型）来区分设备的
	 *
	 * @param dev_main_fs_type
	 * @return
	 */
	public String getBlueToothAddress(int dev_main_fs_type) {
		// Type 1 and type 3 reads are trimmed, while any other type falls through to the untrimmed
		// type 1 key at the end.
		if (dev_main_fs_type == 1) {
            return loginUserShared.getString("BLUETOOTH_ADRESS", "")
                    .trim();
		} else if (dev_main_fs_type == 3) {
			// While BleDeviceProxy instance 1 reports an OTA update in progress, the scale address
			// is hidden by returning an empty string.
			if(BleDeviceProxy.getInstance(1).isUpatingOTA()) return "";
            return loginUserShared.getString("bluetooth_scale_adress", "").trim();
		}
		return loginUserShared.getString("BLUETOOTH_ADRESS", "");
	}

	public void setIsOrtheLogin(String login) {
		SharedPreferences.Editor editor = loginUserShared.edit();
		if (login != null) {
			editor.putString("loginorthe", login);
		}
		editor.commit();
	}

	public boolean getConfiguration() {
		return loginUserShared.getBoolean(SYSTEM_CONFIGURATION, false);
	}

	public void setConfiguration(boolean con) {
		SharedPreferences.Editor editor = loginUserShared.edit();
		editor.putBoolean(SYSTEM_CONFIGURATION, con);
		editor.commit();
	}

	public boolean getSpaceRemind() {
		return loginUserShared.getBoolean(SYSTEM_SPACE_REMIND, false);
	}

	public void setSpaceRemind(boolean b) {
		SharedPreferences.Editor editor = loginUserShared.edit();
		editor.putBoolean(SYSTEM_SPACE_REMIND, b);
		editor.commit();
	}

	public boolean getClockAlarm() {
		return loginUserShared.getBoolean(SYSTEM_CLOCK_ALARM, false);
	}

	public void setClockAlarm(boolean b) {
		SharedPreferences.Editor editor = loginUserShared.edit();
		editor.putBoolean(SYSTEM_CLOCK_ALARM, b);
		editor.commit();
	}

	public void setNewClock(String clockString) {
		SharedPreferences.Editor editor = loginUserShared.edit();
		editor.putString(OLDCLOCK, clockString);
		editor.commit();
	}

	public String getNewClock() {
		return loginUserShared.getString(OLDCLOCK, "");
	}

	public String getIsOrtheLogin() {
		return loginUserShared.getString("loginorthe", "");
	}

	/**
	 * Removes every per-user key, including credentials, goals and upload flags, in one
	 * synchronous write.
	 */
	public void clear() {
		loginUserShared.edit().clear().commit();
	}

	// /////////////////////////////////////////////////////////////////////////
	// global setting params

	public int getSportGoal() {
		// Falls back to UserInfo.GOAL_DEFAULT_SPORT until a positive goal has been saved.
		return loginUserShared.getInt(SYSTEM_SPORT_GOAL,
                UserInfo.GOAL_DEFAULT_SPORT);
	}
	
	public boolean isShowDistanceForSportGoal(){
		return loginUserShared.getBoolean("system_sport_goal_show", false);
	}
	
	public void setShowDistanceForSportGoal(boolean b){
		loginUserShared.edit().putBoolean("system_sport_goal_show", b).commit();
	}

	public int getSleepGoal() {
		return loginUserShared.getInt(SYSTEM_SLEEP_GOAL, UserInfo.GOAL_DEFAULT_SLEEP);
	}
	/**
	 * GPS数据的才用单独设置方式
	 * 
	 * @return
	 */
	public int getGpsGoal() {
		return loginUserShared.getInt("system_gps_goal", 5000);
	}
	
	public void setGpsGoal(int goal){
		// Zero or negative goals are ignored without opening an editor, so the previous goal or
		// the default of 5000 remains.
		if (goal > 0) {
			loginUserShared.edit().putInt("system_gps_goal", goal).commit();
		}
	}
	
	public void setSportGoal(int goal) {
		SharedPreferences.Editor editor = loginUserShared.edit();
		// A non-positive goal keeps the previous value; only the empty commit runs.
		if (goal > 0) {
			editor.putInt(SYSTEM_SPORT_GOAL, goal);
		}
		editor.commit();
	}

	public void setSleepGoal(int goal) {
		SharedPreferences.Editor editor = loginUserShared.edit();
		if (goal > 0) {
			editor.putInt(SYSTEM_SLEEP_GOAL, goal);
		}
		editor.commit();
	}

	public void setSmsRevNum(int sw) {
		// Only positive counts are saved; zero or negative input leaves the stored count, which
		// defaults to 0.
		if (sw > 0) {
			SharedPreferences.Editor editor = globalSharedPref.edit();
			editor.putInt(SMS_RECEIVE_NUM, sw);
			editor.commit();
		}
	}

	public int getSmsRevNum() {
		return globalSharedPref.getInt(SMS_RECEIVE_NUM, 0);
	}

	public void setLocalLaugueStr(String str) {
		SharedPreferences.Editor editor = globalSharedPref.edit();
		editor.putString(LAUG_STR, str);
		editor.commit();
	}

	public String getLocalLaugueStr() {
		return globalSharedPref.getString(LAUG_STR, "");
	}

	public void setVoiceSwitch(boolean sw) {
		SharedPreferences.Editor editor = globalSharedPref.edit();
		editor.putBoolean(SYSTEM_VOICE_SWITCH, sw);
		editor.commit();
	}

	public boolean getVoiceSwitch() {
		// The voice, launch, ring and vibrator switches default to true when never set.
		return globalSharedPref.getBoolean(SYSTEM_VOICE_SWITCH, true);
	}

	public boolean getLauchShow() {
		return globalSharedPref.getBoolean(LAUCH_SHOW, true);
	}

	public void setLauchShow(boolean b) {
		SharedPreferences.Editor editor = globalSharedPref.edit();
		editor.putBoolean(LAUCH_SHOW, b);
		editor.commit();
	}

	public void setRingSwitch(boolean sw) {
		SharedPreferences.Editor editor = globalSharedPref.edit();
		editor.putBoolean(SYSTEM_RING_SWITCH, sw);
		editor.commit();
	}

	public boolean getRingSwitch() {
		return globalSharedPref.getBoolean(SYSTEM_RING_SWITCH, true);
	}

	public void setVibratorSwitch(boolean sw) {
		SharedPreferences.Editor editor = globalSharedPref.edit();
		editor.putBoolean(SYSTEM_VIBRATOR_SWITCH, sw);
		editor.commit();
	}

	public boolean getVibratorSwitch() {
		return globalSharedPref.getBoolean(SYSTEM_VIBRATOR_SWITCH, true);
	}
	
	
	
	public final String LAST_TIME_GPS_SPORTS_GOAL_FINISH="LAST_TIME_GPS_SPORTS_GOAL_FINISH";
	
	/**
	 * Returns false only when a finish time was stored earlier on the same calendar day as now.
	 * Example: with nothing stored, lastTime defaults to nowTime, so the inequality fails and the
	 * result is true. After UpdateFinishGpsSportGoalTime at 09:00, a call at 15:00 the same day
	 * maps both times to one day start and returns false. Any exception from the day calculation
	 * also leaves true.
	 */
	public boolean IsFirstTimeFinishGpsSportGoalInToday(){
		boolean first = true;
		try {
			long nowTime=System.currentTimeMillis();
			long lastTime=globalSharedPref.getLong(LAST_TIME_GPS_SPORTS_GOAL_FINISH, nowTime);
			//同一天内已经完成过目标，就不再提醒
			if(nowTime!=lastTime && TimeUtil.long2LongDayStart(lastTime)==TimeUtil.long2LongDayStart(nowTime)){
				first = false;
			}
		} catch (Exception e) {
		}
		return first;
	}
	
	/**
	 * Records the current time so later same-day calls to IsFirstTimeFinishGpsSportGoalInToday
	 * return false.
	 */
	public void UpdateFinishGpsSportGoalTime(){
		SharedPreferences.Editor editor = globalSharedPref.edit();
		editor.putLong(LAST_TIME_GPS_SPORTS_GOAL_FINISH, System.currentTimeMillis());
		editor.commit();
	}
	
	
	
	public void setShakeSetting(String str) {
		globalSharedPref.edit().putString("shake_setting", str).commit();
	}

	public String getShakeSetting() {
		// The default comes from Send_Dev_Motor_Set_Info.getDefaultPref() whenever no shake
		// setting is stored.
		return globalSharedPref.getString("shake_setting",
                Send_Dev_Motor_Set_Info.getDefaultPref());
	}
	
	public int getMainActivityMode(){
		return loginUserShared.getInt("gps_dev_mainavtitiy_mode_num", 1);
	}
	
	public void setMainActivityMode(int type){
		SharedPreferences.Editor editor = loginUserShared.edit();
		editor.putInt("gps_dev_mainavtitiy_mode_num", type);
		editor.commit();
	}
	
	public int getShareType(){
		return loginUserShared.getInt(SYSTEM_SHARE_TYPE, 1);
	}
	
	public void setShareType(int type){
		SharedPreferences.Editor editor = loginUserShared.edit();
		editor.putInt(SYSTEM_SHARE_TYPE, type);
		editor.commit();
	}
	
	
	public void setCurMember(int type, int memberId){
		loginUserShared.edit()
		.putInt("family_member_cur_type", type)
		.putInt("family_member_cur_memberId", memberId)
		.commit();
	}
	public int getCurMemberType() {
		return loginUserShared.getInt("family_member_cur_type", 1);
	}
	public int getCurMemberId() {
		// The default is computed from App.getUserId_2() on every call, even when a member id is
		// already stored.
		return loginUserShared.getInt("family_member_cur_memberId", Integer.valueOf(App.getUserId_2()));
	}
	
	public boolean getHaveChengCode(){
		return loginUserShared.getBoolean("getHaveChengCode", false);
	}
	
	public void setHaveChengCode(boolean bloo){
		loginUserShared.edit().putBoolean("getHaveChengCode", bloo).commit();
	}
	
	public int getUploadFlag() {
		return loginUserShared.getInt("UploadFlag", 0);
	}

	public void setUploadFlag(int flag) {
		loginUserShared.edit().putInt("UploadFlag", flag).commit();
	}

	/**
	 * Each upload type is one bit of the stored int; type 3 tests mask 0x08, so a flag of 0x0A has
	 * type 3 set and type 0 clear.
	 */
	public boolean hasUploadFlag(int type) {
		checkUploadType(type);
		int flag = getUploadFlag();
		return (flag & (0x01 << type)) != 0;
	}

	/**
	 * This is a read-modify-write over two separate steps, so concurrent callers can overwrite
	 * each other's bits.
	 */
	public void addUploadFlag(int type) {
		checkUploadType(type);
		int flag = getUploadFlag();
		flag |= (0x01 << type);
		setUploadFlag(flag);
	}

	public void removeUploadFlag(int type) {
		checkUploadType(type);
		int flag = getUploadFlag();
        // Clears only the bit for this type; for example, flag 0x0A with type 1 becomes 0x08.
        flag &= ~(0x01 << type);
		setUploadFlag(flag);
	}

	/**
	 * Rejects indexes below 0 or above 32 with a RuntimeException before any bit is touched.
	 */
	private void checkUploadType(int type) {
		if (type < 0 || type > 32) {
			throw new RuntimeException("type 要在0-32之间：" + type);
		}
	}

	public long getVisitorWeightModifyTime(){
		return loginUserShared.getLong("VisitorWeightModifyTime", 0);
	}

	public void setVisitorWeightModifyTime(long time){
		loginUserShared.edit().putLong("VisitorWeightModifyTime", time).commit();
	}

	public WeightUnit.Unit getScalesUnit(){
		String unit = globalSharedPref.getString("ScalesUnit_NEW", WeightUnit.Unit.UNIT_KG.name());
		// Enum valueOf throws IllegalArgumentException if the stored string is not the name of a
		// WeightUnit.Unit constant.
		return WeightUnit.Unit.valueOf(unit);
	}

	public void setScalesUnit(WeightUnit.Unit unit) {
		globalSharedPref.edit().putString("ScalesUnit_NEW", unit.name()).commit();
	}
	
	public void setQQHealthLoginInfo(String info) {
		loginUserShared.edit().putString("QQHealthLoginInfo", info).apply();
	}
	
	public String getQQHealthLoginInfo() {
		return loginUserShared.getString("QQHealthLoginInfo", "");
	}
	/**
	 * Packs the token, expiry and open id into a JSON string under the keys access_token,
	 * expires_in and openid, then stores it through the single-argument setter. On a JSONException
	 * nothing is stored.
	 */
	public void setQQHealthLoginInfo(String tope, String openId, String expire) {
		try {
			setQQHealthLoginInfo(new JSONObject().put("access_token", tope).put("expires_in", expire).put("openid", openId).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isFirstUseQQHealth(){
		return loginUserShared.getBoolean("isFirstUseQQHealth", true);
	}
	public void setFirstUseQQHealth(boolean f) {
		loginUserShared.edit().putBoolean("isFirstUseQQHealth", f).apply();
	}
	
	public void setWeChatUnionId(String unionId) {
		loginUserShared.edit().putString("WeChatUnionId", unionId).apply();
	}
	
	public String getWeChatUnionId() {
		return loginUserShared.getString("WeChatUnionId", "");
	}
	
	public void setNotificationTYpe(int i) {
		globalSharedPref.edit().putInt("notificationType", i).apply();
	}
	public int getNotificationTYpe() {
		// -1 is returned when no notification type has been saved.
		return globalSharedPref.getInt("notificationType", -1);
	}
	
	public void setNeedEmailListener(boolean isNeed) {
		globalSharedPref.edit().putBoolean("needEmailListener", isNeed).apply();
	}
	public boolean getNeedEmailListener(){
		return globalSharedPref.getBoolean("needEmailListener", false);
	}
	

	private static final String SPORT_UPDATE_TIME = "SportUpdateTime";
	public long getSportUpdateTime() {
		return loginUserShared.getLong(SPORT_UPDATE_TIME, 0);
	}

	public void setSportUpdateTime(long con) {
		SharedPreferences.Editor editor = loginUserShared.edit();
		editor.putLong(SPORT_UPDATE_TIME, con);
		editor.commit();
	}
}

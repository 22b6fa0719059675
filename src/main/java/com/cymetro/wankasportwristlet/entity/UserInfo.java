/*
 * Models a user profile that can be built from a sign-up form, from a phone contact with a
 * relation status, or from a server JSON object. Profiles can be searched by text and sorted by
 * nick, and equality and hashing use user_id only. The device-setting helpers do not touch this
 * instance: they read and rewrite the deviceSetting JSON string of the user held by
 * App.getInstance(), save that user through UserInfoDao and then clear App's cached user. The
 * sleep and sport goal getters read SharedPreferenceUtils, so the goal fields set here appear only
 * in toString.
 */
package com.cymetro.wankasportwristlet.entity;

import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.view.SearchView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable,SearchView.Searchable,Comparable<UserInfo>{
	
	private static final long serialVersionUID = 8746966562490361350L;
	
	@Override
	public boolean isContainKey(String key) {
		// Passes nick, user_id, contactsName, mail and phone to SearchView.containString as the
		// fields searched for key.
		return SearchView.containString(key, nick, user_id,contactsName,mail,phone);
	}
	//用户的字符串设置
	private String modifiedTime = "2014-01-01 00:00:00.0";
	private String deviceSetting = "";
	private String recentSport;// 最近运动统计情况
	
	
	private int rank;
	private int points;
	private String signature; // 个性签名
	private int type;
	private double weight;
	private int height;
	private String headpath; // 头像地址
	private int gender; // 性别
	private String phone;
	private String mail;
	private String nick; // 昵称
	private String user_id; // 账号（手机或邮箱）
	private String loginTime;
	
	
	
	
	private String blue_address = "";//安全手环的地址.
	
	private String birthDate ; 
	
	/**
	 * 8 × 60 × 60 = 28800, the same value the profile constructor writes into sleep_goal.
	 */
	public static int GOAL_DEFAULT_SLEEP = 8 * 60 * 60;
	public static int GOAL_DEFAULT_SPORT = 10000;
	
	
	private int sleep_goal = GOAL_DEFAULT_SLEEP;
	private int Sport_goal = GOAL_DEFAULT_SPORT;

	public UserInfo() {
		super();
	}
	
	
	/**
	 * Values 0 to 13 used for relationStatus, which defaults to RELATION_FRIENDS.
	 */
	public static final int RELATION_FRIENDS = 0;//关注关系
	public static final int RELATION_SEND_MSG = 1;//发起试探消息关系
	public static final int RELATION_INVITED_FRIEND = 2;//已经试探过的关系,未确认
	public static final int RELATION_BE_INVITED_FRIEND = 3;//已经发起试探的对面的关系,未确认
	public static final int RELATION_SAME_CIRCLE = 4;//同圈子的  
	public static final int RELATION_INVITED_CIRCLE = 5;//圈子邀请 
	public static final int RELATION_BE_INVITED_CIRCLE_FROM_OTHER = 6;//被邀请进其他人的圈子 
	public static final int RELATION_SAME_ACTIVITY = 7;//活动中 
	public static final int RELATION_INVITED_ACTIVITY = 8;//邀请加入活动
	public static final int RELATION_BE_INVITED_ACTIVITY_FROM_OTHER = 9;//被邀请/加入到其他人的活动
	public static final int RELATION_NO_RELATION = 10;//陌生人
	public static final int RELATION_INVITED_ACTIVITY_TO_CIRCLE = 11;//活动向圈中邀请 
	public static final int RELATION_BE_DELETED_ACTIVITY = 12;//被踢出活动
	public static final int RELATION_BE_DELETED_CIRCLE = 13;//被踢出圈子

	
	
	
	private int relationStatus = RELATION_FRIENDS;//当前用户的关系
	
	
	private String contactsName ;//联系人姓名
	
	
	
	

	/**
	 * Starts a fresh profile: modifiedTime becomes the current time with milliseconds, and rank,
	 * points and type are zero. The goals are set to 28800 and 10000, and fileName is kept as
	 * headpath.
	 */
	public UserInfo(String signature, double weight,
			int height, int gender, String nick,
			String userId , String birthDate ,String fileName) {
		super();
		modifiedTime = TimeUtil.date2String(new Date(),"yyyy-MM-dd HH:mm:ss.SSS");
		this.rank = 0;
		this.points = 0;
		this.signature = signature;
		this.type = 0;
		this.weight = weight;

		this.height = height;
		this.headpath = fileName;
		this.gender = gender;
		this.nick = nick;
		this.user_id = userId;
		this.sleep_goal = 28800 ;
		this.Sport_goal = 10000 ;
		this.birthDate = birthDate;
	}

	public UserInfo(String phone ,int relationStatus,String contactsName) {
		super();
		this.phone = phone;
		this.relationStatus = relationStatus;
		this.contactsName = contactsName;
	}


	/**
	 * Each key is read in its own try block, so a missing or mistyped key leaves only that field
	 * at its default: null for strings, 0 for numbers, and the field initializer for modifiedTime.
	 * loginTime and phoneNumber are checked with has first and become an empty string when absent.
	 */
	public UserInfo(JSONObject jsonObject) {
		try{
			this.headpath = jsonObject.getString("icon");
		}catch (Exception e) {
			
		}
		try{
			this.user_id = jsonObject.getString("username");
		}catch (Exception e) {
			
		}
		try{	
			this.modifiedTime = jsonObject.getString("updateTime");
		}catch (Exception e) {
			
		}
		try{
			this.loginTime =  jsonObject.has("loginTime") ? jsonObject.getString("loginTime") : "";
		}catch (Exception e) {
			
		}
		try{
			this.nick = jsonObject.getString("nickname");
		}catch (Exception e) {
			
		}
		try{
			this.weight = jsonObject.getDouble("weight");
		}catch (Exception e) {
			
		}
		
		try{
			this.height = jsonObject.getInt("height");
		}catch (Exception e) {
			
		}
		
		try{
			this.phone = jsonObject.has("phoneNumber")? jsonObject.getString("phoneNumber") : "";
		}catch (Exception e) {
			
		}
		try{
			this.gender = jsonObject.getInt("gender");
		}catch (Exception e) {
			
		}
		
		try{
			this.points = jsonObject.getInt("points");
		}catch (Exception e) {
			
		}
		
		try{
			this.signature = jsonObject.getString("signature");
		}catch (Exception e) {
			
		}
		
	}
	private Map<String , Object> mExtras ;
	/**
	 * The map is created on the first put, so getExtra returns null both for an unknown key and
	 * before any extra was set.
	 */
	public void setExtra(String key , Object value){
		
		if(mExtras == null){
			mExtras = new HashMap<String, Object>() ;	
		}
		this.mExtras.put(key, value) ;
		
	}
	public Object getExtra(String key){
		return mExtras == null ? null : mExtras.get(key);
	}
	
	
	/**
	 * Reads from the App's current user, not from this object. If that user's deviceSetting is
	 * null or blank, it is first seeded with keys 1 to 6 set to empty strings, so a new user reads
	 * "" for each. Any failure, such as a key absent from a stored string or text that is not
	 * JSON, is caught and yields "".
	 */
	public String getUserSettingBySetId(int setId) {

		String setting = "";

		try {

			if (App
					.getInstance().getUserInfo()
					.getDeviceSetting() == null
					|| App
							.getInstance().getUserInfo()
							.getDeviceSetting().trim()
							.equals("")) {
				JSONObject jsonObjectws;

				jsonObjectws = new JSONObject();

				jsonObjectws.put(1 + "", "");
				jsonObjectws.put(2 + "", "");
				jsonObjectws.put(3 + "", "");
				jsonObjectws.put(4 + "", "");
				jsonObjectws.put(5 + "", "");
				jsonObjectws.put(6 + "", "");
				App.getInstance().getUserInfo().setDeviceSetting(jsonObjectws.toString());
			}

			JSONObject jsonObject = new JSONObject(
					App.getInstance()
							.getUserInfo()
							.getDeviceSetting());

			setting = jsonObject.getString(setId + "");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return setting;
	
	}
			

	/**
	 * Rebuilds the settings object from scratch with keys 1 to 5. The given setId gets the new
	 * value, and every other key is copied through getUserSettingBySetId. Those reads still see
	 * the old string, because the new one is written only after all puts. Key 6 is not copied, so
	 * it is absent from the result.
	 */
	public void updataUserSettingBySetID(int setId, String setting) {

		JSONObject jsonObjectws;

		jsonObjectws = new JSONObject();

		try {

			if (setId == 1) {
				jsonObjectws.put(1 + "", setting);
			} else {
				jsonObjectws.put(1 + "",
						getUserSettingBySetId(1));
			}

			if (setId == 2) {
				jsonObjectws.put(2 + "", setting);
			} else {
				jsonObjectws.put(2 + "",
						getUserSettingBySetId(2));

			}
			if (setId == 3) {
				jsonObjectws.put(3 + "", setting);
			} else {
				jsonObjectws.put(3 + "",
						getUserSettingBySetId(3));

			}
			
			if (setId == 4) {
				// Key 4 is stored as a JSON array, so setting must be array text such as [1,2]. If
				// parsing throws, the catch skips key 5 and the partial object is still saved
				// below.
				jsonObjectws.put(4 + "", new JSONArray(setting));
			} else {
				jsonObjectws.put(4 + "",
						getUserSettingBySetId(4));

			}

			if (setId == 5) {
				jsonObjectws.put(5 + "", setting);
			} else {
				jsonObjectws.put(5 + "",
						getUserSettingBySetId(5));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The result is written to the App's current user and saved to the database, and then the
		// App's cached user is cleared.
		UserInfo userInfo = App.getInstance()
				.getUserInfo();
		userInfo.setDeviceSetting(jsonObjectws.toString());
		UserInfoDao
				.updateDBUserInfoAllByUserid(userInfo);
		Log.d("tester", "jsonObjectdasfdsqfd111="
				+ jsonObjectws.toString());
		App.getInstance().clearUserInfo();

	}

	/**
	 * @return the modifiedTime
	 */
	public String getModifiedTime() {
		return modifiedTime;
	}
	/**
	 * @param modifiedTime the modifiedTime to set
	 */
	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	/**
	 * @return the deviceSetting
	 */
	public String getDeviceSetting() {
		return deviceSetting;
	}
	/**
	 * @param deviceSetting the deviceSetting to set
	 */
	public void setDeviceSetting(String deviceSetting) {
		this.deviceSetting = deviceSetting;
	}
	
	public String getRecentSport() {
		return recentSport;
	}

	public void setRecentSport(String recentSport) {
		this.recentSport = recentSport;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getHeadpath() {
		return headpath;
	}

	public void setHeadpath(String headpath) {
		this.headpath = headpath;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getBlue_address() {
		return blue_address;
	}

	public void setBlue_address(String blue_address) {
		this.blue_address = blue_address;
		// Every change of address is saved to the database at once through UserInfoDao.
		UserInfoDao.updateDBUserInfoAllByUserid(this);
	}

	public int getSleep_goal() {
		// Ignores the sleep_goal field and returns the stored preference; getSport_goal does the
		// same for the sport goal.
		return SharedPreferenceUtils.getInstance().getSleepGoal();
	}

	public void setSleep_goal(int sleep_goal) {
		this.sleep_goal = sleep_goal;
	}

	public int getSport_goal() {
		return SharedPreferenceUtils.getInstance().getSportGoal();
	}

	public void setSport_goal(int sport_goal) {
		Sport_goal = sport_goal;
	}


	public int getRelationStatus() {
		return relationStatus;
	}
	public void setRelationStatus(int relationStatus) {
		this.relationStatus = relationStatus;
	}


	public String getContactsName() {
		return contactsName;
	}


	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}


	public String getBirthDate() {
		return birthDate;
	}
	
	/**
	 * Falls back to 30 and logs that no birthday is set whenever birthday2Age throws.
	 */
	public int getAge(){
		int age ;
		try {
			age = TimeUtil.birthday2Age(getBirthDate());
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "没设置生日");
			age = 30 ;
		}
		
		return age ;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}
	private boolean havacheck = false;

	private String content;

	public boolean isHavacheck() {
		return havacheck;
	}


	public void setHavacheck(boolean havacheck) {
		this.havacheck = havacheck;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}
	
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Gives 31 plus the user_id hash, or 31 for a null id, consistent with equals.
		result = prime * result + ((user_id == null) ? 0 : user_id.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserInfo other = (UserInfo) obj;
		if (user_id == null) {
			if (other.user_id != null)
				return false;
		} else if (!user_id.equals(other.user_id))
			return false;
		return true;
	}
	/**
	 * Builds one UserInfo per array element through the JSON constructor, skipping any element
	 * that is not a JSON object. If params are given, the first must be an Integer and becomes
	 * every user's relationStatus.
	 */
	public static ArrayList<UserInfo> transferJSON2List(JSONArray jsArr,Object...params){
		ArrayList<UserInfo> list = new ArrayList<>();
		
		for (int n = 0 ; n < jsArr.length() ; n++) {
			try {
				JSONObject obj = jsArr.getJSONObject(n);
				UserInfo us = new UserInfo(obj);
				if(params.length > 0){
					us.setRelationStatus((Integer)params[0]);
				}
				list.add(us);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list ;
	}


	@Override
	public String toString() {
		return "UserInfo{" +
				"modifiedTime='" + modifiedTime + '\'' +
				", deviceSetting='" + deviceSetting + '\'' +
				", recentSport='" + recentSport + '\'' +
				", rank=" + rank +
				", points=" + points +
				", signature='" + signature + '\'' +
				", type=" + type +
				", weight=" + weight +
				", height=" + height +
				", headpath='" + headpath + '\'' +
				", gender=" + gender +
				", phone='" + phone + '\'' +
				", mail='" + mail + '\'' +
				", nick='" + nick + '\'' +
				", user_id='" + user_id + '\'' +
				", blue_address='" + blue_address + '\'' +
				", sleep_goal=" + sleep_goal +
				", Sport_goal=" + Sport_goal +
				", relationStatus=" + relationStatus +
				", contactsName='" + contactsName + '\'' +
				", birthDate='" + birthDate + '\'' +
				", content='" + content + '\'' +
				", havacheck=" + havacheck +
				'}';
	}


	@Override
	public int compareTo(UserInfo another) {

		try {
			// A null nick on this side returns -1 before the other side is checked, even when the
			// other nick is also null.
			if(this == null || this.getNick() == null){
				return -1 ;
			}
			if(another == null || another.getNick() == null){
				return 1 ;
			}

			// Uses case-sensitive String ordering by UTF-16 code units.
			return this.getNick().compareTo(another.getNick()) ;
		}catch (Exception e){
			e.printStackTrace();
		}

		return -1;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
}

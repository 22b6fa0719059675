/*
 * Models a family member as an abstract base over a shared FamilyMemberMap (mMap), which holds the
 * member's link to a family: type code, member id, nickname, weight limits, family id and history
 * flag. Two subclasses supply the personal data: Wanka keeps it in a UserInfo and Normal in a
 * NormalMember. parserJsonObject picks the subclass from a type code, and each JSON constructor
 * builds both the map and the personal record from server fields. Getters substitute defaults for
 * missing or non-positive stored values. The member-id setters write to both the map and the
 * backing record so the two stay in step.
 */
package com.cymetro.wankasportwristlet.entity;

import android.text.TextUtils;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.greendao.Family;
import com.cymetro.wankasportwristlet.sql.greendao.FamilyMemberMap;
import com.cymetro.wankasportwristlet.sql.greendao.NormalMember;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭成员
 * 
 */
public abstract class Member {
	/**
	 * 默认生日
	 */
	public static final String DEFAULT_BIRTHDAY = "1991-11-24";
	public static final int WEIGHT_DELTA = 2;

	/**
	 * Equality needs the same runtime class, type code and member id; every other field is
	 * ignored, so a Wanka and a Normal never compare equal even with the same id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Member member = (Member) o;
		if (getType() != member.getType()) {
			return false;
		}
		if (getMemberId() != member.getMemberId()) {
			return false;
		}
		return true;
	}

	/**
	 * 获取展示用的体重
	 * 
	 * @return
	 */
	public double getDisplayWeight() {
		// Picks between the newest body-fat measurement and the stored weight by timestamp. If the
		// record is at 2000 and the last weight edit at 1500, the record's weight is shown; if the
		// record is at 1000, getWeight() is used.
		BodyFat lastBodyFat = BodyFatManager.getLastBodyFat(getType(),
				getMemberId());
		// 体重的修改时间
		long modifyTime;
		if (isVisitor()) {
			modifyTime = SharedPreferenceUtils.getInstance()
					.getVisitorWeightModifyTime();
		} else {
			// Non-visitors need a current family here, because its last update time stands as the
			// weight edit time.
			Family family = FamilyManager.getFamily();
			modifyTime = family.getLastUpdateTime().getTime();
		}
		double displayWeight;
		// The comparison is strict, so on equal timestamps the stored weight wins; with no record
		// it always wins.
		if (lastBodyFat != null && lastBodyFat.getTime() > modifyTime) {
			displayWeight = lastBodyFat.getWeight();
		} else {
			// 初始体重
			displayWeight = getWeight();
		}
		return displayWeight;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals; for example, type 1 and id 5 give 31*1+5 = 36.
		int result = getType();
		result = 31 * result + getMemberId();
		return result;
	}

	/**
	 * 解析远程json对象
	 * 
	 * @param memberType
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static Member parserJsonObject(int memberType, int familyId, JSONObject json)
			throws JSONException {
		// The default branch has no return and falls through into the Normal case, so an unknown
		// type such as 7 is logged and then parsed as Normal.
		switch (memberType) {
		case Wanka.TYPE:
			return new Wanka(json, familyId);
		default:
			L.p("未知成员类型，试图当成普通成员处理");
		case Normal.TYPE:
			return new Normal(json, familyId);
		}
	}

	/**
	 * 获取json对象
	 * 
	 * @return
	 */
	public JSONObject getJSONObject() {
		// Uses the server's field names and sends the fixed string ".jpeg" for the icon rather
		// than getHeadIco(). The weight limits pass through the defaulting getters; on a
		// JSONException the trace is printed and the partly filled object is returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("birthday", getBirthday());
			jsonObject.put("gender", getSex());
			jsonObject.put("height", getHeight());
			jsonObject.put("icon", ".jpeg");
			jsonObject.put("nick", getNickName());
			jsonObject.put("signature", getSignature());
			jsonObject.put("user_id", getMemberId());
			jsonObject.put("weight", getWeight());
			jsonObject.put("weight_h", getWeightHigh());
			jsonObject.put("weight_l", getWeightLow());
			jsonObject.put("user_type", getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	public String getNickName() {
		// Visitors always show the localized visitor string, whatever nickname the map holds.
		return isVisitor() ? App.getInstance().getString(R.string.visitor)
				: mMap.getNickName();
	}

	public float getWeightHigh() {
		// A stored upper limit of zero or below means unset, so it becomes weight+1; for a weight
		// of 60 that gives 61.
		return mMap.getWeightHigh() <= 0 ? getWeight() + 1 : mMap
				.getWeightHigh();
	}

	public void setWeightHigh(float weightHigh) {
		mMap.setWeightHigh(weightHigh);
	}

	public void setWeightLow(float weightLow) {
		mMap.setWeightLow(weightLow);
	}

	public float getWeightLow() {
		// Same rule for the lower limit: an unset value with a weight of 60 gives 59.
		return mMap.getWeightLow() <= 0 ? getWeight() - 1 : mMap
				.getWeightLow();
	}

	public void setMemberId(int memberId) {
		mMap.setMemberId(memberId);
	}

	public void setNickName(String nickName) {
		mMap.setNickName(nickName);
	}

	/**
	 * 返回成员类型
	 * 
	 * @return
	 */
	public int getType() {
		return mMap.getMemberType();
	}

	public void setType(int type) {
		mMap.setMemberType(type);
	}

	/**
	 * 成员ID
	 * 
	 * @return
	 */
	public abstract int getMemberId();

	/**
	 * 头像
	 * 
	 * @return
	 */
	public abstract String getHeadIco();

	/**
	 * 生日
	 * 
	 * @return
	 */
	public abstract String getBirthday();

	/**
	 * 身高
	 * 
	 * @return
	 */
	public abstract float getHeight();

	/**
	 * 体重
	 * 
	 * @return
	 */
	public abstract float getWeight();

	/**
	 * 性别
	 * 
	 * @return
	 */
	public abstract int getSex();

	/**
	 * 签名
	 * 
	 * @return
	 */
	public abstract String getSignature();

	// ------------------ setter ---------------

	public abstract void setHeadIco(String headIco);

	public abstract void setBirthday(String birthday);

	public abstract void setHeight(float height);

	public abstract void setWeight(float weight);

	public abstract void setSex(int sex);

	public abstract void setSignature(String signature);

	/**
	 * Fills in the map's type when it is null and throws if it differs, e.g. a Normal given a map
	 * of type 0. A null map leaves mMap null; the Wanka JSON constructor depends on this and
	 * assigns mMap afterwards.
	 */
	protected Member(int type, FamilyMemberMap familyMemberMap) {
		// 映射未设定type时补上，已设定的必须与当前对象一致
		if (familyMemberMap != null) {
			if (familyMemberMap.getMemberType() == null) {
				familyMemberMap.setMemberType(type);
			}else if (!familyMemberMap.getMemberType().equals(type)) {
				throw new RuntimeException("FamilyMemberMap的type和当前对象的type不相等："
						+ familyMemberMap.getMemberType() + ":"+type);
			}
			mMap = familyMemberMap;
		}
	}

	/**
	 * Read by the base getters and setters and by the subclasses, so it must be set before any of
	 * them is called.
	 */
	protected FamilyMemberMap mMap;

	/**
	 * 获取对象与家庭关系的映射
	 * 
	 * @return
	 */
	public FamilyMemberMap getFamilyMemberMap() {
		return mMap;
	}

	public abstract Object getInternalObject();

	public boolean getNeedObtainHistoryData() {
		return mMap.getNeedObtainHistoryData();
	}

	public void setNeedObtainHistoryData(boolean need) {
		mMap.setNeedObtainHistoryData(need);
	}

	@Override
	public String toString() {
		String str = "";
		str += "类型：" + getType() + ", ";
		str += "成员id：" + getMemberId() + ", ";
		str += "昵称：" + getNickName() + ", ";
		str += "家庭id：" + getFamilyId() + ", ";
		str += "体重：" + getWeight() + ", ";
		str += "体重上限：" + getWeightHigh() + ", ";
		str += "体重下限：" + getWeightLow() + ", ";
		str += "生日：" + getBirthday() + ", ";
		str += "身高：" + getHeight() + ", ";
		str += "头像：" + getHeadIco() + ", ";
		str += "性别：" + getSex() + ", ";
		str += "口号：" + getSignature() + ", ";
		return str;
	}

	public int getAge() {
		// The catch covers any exception from birthday2Age and retries with DEFAULT_BIRTHDAY;
		// empty birthdays are already replaced by the subclass getters.
		int birthay = 0;
		try {
			birthay = TimeUtil.birthday2Age(getBirthday());
		} catch (Exception e) {
			L.wBug("获取到生日为空？", getBirthday());
			birthay = TimeUtil.birthday2Age(DEFAULT_BIRTHDAY);
		}
		return birthay;
	}

	public void setAge(int age) {
		// Age is not stored; it is turned into a birthday, which getAge converts back.
		String birthay = TimeUtil.age2Birthday(age);
		setBirthday(birthay);
	}

	public boolean isVisitor() {
		// A visitor is exactly a Normal member whose id is 0.
		return getType() == Normal.TYPE
				&& getMemberId() == 0;
	}

	/**
	 * 判断是否为登录成员
	 * 
	 * @return
	 */
	public boolean isLoginer() {
		// The app's user id string is parsed with Integer.valueOf, which throws if it is not
		// numeric.
		return (getType() == Wanka.TYPE && getMemberId() == Integer
				.valueOf(App.getUserId_2()));
	}

	public Send_cheng_userinfo getSend_cheng_userinfo() {

		// Sends the visitor flag as 1 or 0, the id as a string and the constants 16 and 0. Sex,
		// age and height are narrowed to byte, which keeps the low 8 bits, so a height of 170
		// becomes -86 with the same bit pattern.
		Send_cheng_userinfo userInfo = new Send_cheng_userinfo(
				isVisitor() ? 1 : 0, getType(), getMemberId() + "",
				getWeightLow(), getWeightHigh(), 16, 0, (byte) getSex(),
				(byte) getAge(), (byte) getHeight());
		return userInfo;
	}

	public void setLoginId(String id) {
		mMap.setLoginId(id);
	}

	public void setFamilyId(int familyId) {
		mMap.setFamilyId(familyId);
	}

	public int getFamilyId() {
		return mMap.getFamilyId();
	}

	/**
	 * 用户成员
	 * 
	 * 
	 */
	public static class Wanka extends Member {
		/**
		 * 默认构造函数
		 */
		public Wanka(String loginID, int familyId, int uid, String nick,
				int gender, float height, String birthday, float weight,
				float weight_h, float weight_l, String icon, String signature) {
			// Height is truncated to int and uid is stringified for UserInfo; the map gets the
			// current time and the same uid and nickname.
			this(new UserInfo(signature, weight, (int) height, gender, nick,
					uid + "", birthday, icon), new FamilyMemberMap(null,
					loginID, TYPE, uid, familyId, new Date(), nick, weight_h,
					weight_l));
		}

		/**
		 * 内部调用
		 * 
		 * @param userInfo
		 * @param familyMemberMap
		 */
		public Wanka(UserInfo userInfo, FamilyMemberMap familyMemberMap) {
			super(TYPE, familyMemberMap);
			mUser = userInfo;
		}

		/**
		 * 从json对象解析用户
		 * 
		 * @param jsonObject
		 * @throws JSONException
		 */
		public Wanka(JSONObject jsonObject, int familyId) throws JSONException {
			// this(null, null) leaves both mMap and mUser null until the lines below assign them.
			// The member id comes from "username" and the login id from the app.
			this(null, null);
			int userId = jsonObject.getInt("username");
			mMap = new FamilyMemberMap(null, App.getUserId_2(), TYPE, userId,
					familyId, new Date(), jsonObject.getString("nick_in_group"),
					(float) jsonObject.getDouble("weight_h"),
					(float) jsonObject.getDouble("weight_l"));
			// A locally stored UserInfo for this id is reused and updated from the JSON, so its
			// nickname is kept; otherwise a new one is built, with a fixed placeholder if
			// "nickname" is absent.
			mUser = UserInfoDao.getUserInfoByID(userId + "");
			if (mUser == null) {
				mUser = new UserInfo(
						jsonObject.getString("signature"),
						(float) jsonObject.getDouble("weight"),
						(int) jsonObject.getDouble("height"),
						jsonObject.getInt("gender"),
						jsonObject.has("nickname") ? jsonObject
								.getString("nickname") : "未知",
						"" + userId,
						jsonObject.getString("birthday"),
						jsonObject.getString("icon"));
			} else {
				mUser.setSignature(jsonObject.getString("signature"));
				mUser.setWeight((float) jsonObject.getDouble("weight"));
				mUser.setHeight((int) jsonObject.getDouble("height"));
				mUser.setGender(jsonObject.getInt("gender"));
				// In the update branch a missing birthday becomes today's date in yyyy-MM-dd form.
				mUser.setBirthDate(jsonObject.has("birthday") ? jsonObject
						.getString("birthday") : TimeUtil
						.date2String(new Date(), "yyyy-MM-dd"));
				mUser.setHeadpath(jsonObject.getString("icon"));
			}

		}

		public void setInternalObject(UserInfo u) {
			mUser = u;
		}

		/**
		 * 头像
		 * 
		 * @return
		 */
		public String getHeadIco() {
			return mUser.getHeadpath();
		}

		/**
		 * 生日
		 * 
		 * @return
		 */
		public String getBirthday() {
			// An empty or null birthday falls back to DEFAULT_BIRTHDAY; height and weight below
			// fall back to 170 and 50 when zero or negative.
			return TextUtils.isEmpty(mUser.getBirthDate()) ? DEFAULT_BIRTHDAY
					: mUser.getBirthDate();
		}

		/**
		 * 身高
		 * 
		 * @return
		 */
		public float getHeight() {
			return mUser.getHeight() <= 0 ? 170 : mUser.getHeight();
		}

		/**
		 * 体重
		 * 
		 * @return
		 */
		public float getWeight() {
			return (float) (mUser.getWeight() <= 0 ? 50 : mUser.getWeight());
		}

		/**
		 * 性别
		 * 
		 * @return
		 */
		public int getSex() {
			return mUser.getGender();
		}

		/**
		 * 签名
		 * 
		 * @return
		 */
		public String getSignature() {
			return mUser.getSignature();
		}

		/**
		 * 成员ID
		 * 
		 */
		public int getMemberId() {
			// The id is kept as a string in UserInfo and parsed here, so a non-numeric value
			// throws NumberFormatException.
			return Integer.valueOf(mUser.getUser_id());
		}

		public void setMemberId(int memberId) {
			// Writes the id to both the map and UserInfo so that getType/getMemberId pairs stay
			// consistent.
			super.setMemberId(memberId);
			mUser.setUser_id(String.valueOf(memberId));
		}

		public void setHeadIco(String headIco) {
			mUser.setHeadpath(headIco);
		}

		public void setBirthday(String birthday) {
			mUser.setBirthDate(birthday);
		}

		public void setHeight(float height) {
			// UserInfo stores height as int, so 172.8 is stored as 172.
			mUser.setHeight((int) height);
		}

		public void setWeight(float weight) {
			mUser.setWeight(weight);
		}

		public void setSex(int sex) {
			mUser.setGender(sex);
		}

		public void setSignature(String signature) {
			mUser.setSignature(signature);
		}

		private UserInfo mUser;

		@Override
		public UserInfo getInternalObject() {
			return mUser;
		}

		public static final int TYPE = 0;
	}

	/**
	 * 普通成员
	 * 
	 * 
	 */
	public static class Normal extends Member {
		public static final int TYPE = 1;

		/**
		 * 内部调用
		 * 
		 * @param user
		 * @param familyMemberMap
		 */
		public Normal(NormalMember user, FamilyMemberMap familyMemberMap) {
			super(TYPE, familyMemberMap);
			mMember = user;
		}

		/**
		 * 默认构造函数
		 */
		public Normal(String loginId, int familyId, int id, String nickName,
				int sex, float height, String birthday, float weight,
				float weight_h, float weight_l, String headIco,
				String signature) {
			// The NormalMember and the map are built from the same id and login id.
			this(new NormalMember(null, loginId, id, headIco, birthday, height,
					weight, sex, signature), new FamilyMemberMap(null, loginId,
					TYPE, id, familyId, new Date(), nickName, weight_h,
					weight_l));
		}

		/**
		 * 从json对象解析用户
		 * 
		 * @param jsonObject
		 * @throws JSONException
		 */
		public Normal(JSONObject jsonObject, int familyId) throws JSONException {
			// Unlike Wanka, the id is read from "uid" and every field is required; any missing key
			// throws JSONException.
			this(App.getUserId_2(), familyId //
					, jsonObject.getInt("uid")//
					, jsonObject.getString("nick")//
					, jsonObject.getInt("gender")//
					, (float) jsonObject.getDouble("height")// 
					, jsonObject.getString("birthday")//
					, (float) jsonObject.getDouble("weight")//
					, (float) jsonObject.getDouble("weight_h")//
					, (float) jsonObject.getDouble("weight_l")//
					, jsonObject.getString("icon")//
					, jsonObject.getString("signature"));
		}

		public NormalMember getInternalObject() {
			return mMember;
		}

		/**
		 * 成员ID
		 * 
		 * @return
		 */
		public int getMemberId() {
			return mMember.getMemberId();
		}

		/**
		 * 头像
		 * 
		 * @return
		 */
		public String getHeadIco() {
			return mMember.getHeadIco();
		}

		/**
		 * @return the birthday
		 */
		public String getBirthday() {
			return TextUtils.isEmpty(mMember.getBirthday()) ? DEFAULT_BIRTHDAY
					: mMember.getBirthday();
		}

		/**
		 * 身高
		 * 
		 * @return
		 */
		public float getHeight() {
			return mMember.getHeight() <= 0 ? 170 : mMember.getHeight();
		}

		/**
		 * 体重
		 * 
		 * @return
		 */
		public float getWeight() {
			return mMember.getWeight() <= 0 ? 50 : mMember.getWeight();
		}

		/**
		 * 性别
		 * 
		 * @return
		 */
		public int getSex() {
			return mMember.getSex();
		}

		/**
		 * 签名
		 * 
		 * @return
		 */
		public String getSignature() {
			return mMember.getSignature();
		}

		public void setLoginId(String id) {
			super.setLoginId(id);
			// Normal also mirrors the login id into its NormalMember, not just into the map.
			mMember.setLoginId(id);
		}

		public void setMemberId(int memberId) {
			super.setMemberId(memberId);
			mMember.setMemberId(memberId);
		}

		public void setHeadIco(String headIco) {
			mMember.setHeadIco(headIco);
		}

		public void setBirthday(String birthday) {
			mMember.setBirthday(birthday);
		}

		public void setHeight(float height) {
			mMember.setHeight(height);
		}

		public void setWeight(float weight) {
			mMember.setWeight(weight);
		}

		public void setSex(int sex) {
			mMember.setSex(sex);
		}

		public void setSignature(String signature) {
			mMember.setSignature(signature);
		}

		private NormalMember mMember;

	}

}

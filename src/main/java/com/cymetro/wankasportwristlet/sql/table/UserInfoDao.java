/*
 * Caches user profiles in the user_info table, keyed by the _id column from BaseColumns, and maps
 * rows to and from UserInfo through toContentValues and c2b. saveUserInfo is the write path: it
 * counts rows with the user id and then overwrites the whole row or inserts a new one. The two
 * mappings must therefore cover every column in CREATE_TABLE_SQL. Lookups by id or phone use bound
 * parameters and return null or false when nothing matches.
 */
package com.cymetro.wankasportwristlet.sql.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.DbHelper;

public class UserInfoDao {

	public static final String TABLE_NAME = "user_info";

	/**
	 * The key column is Android's standard "_id", so this table's id column is named _id, not
	 * userId.
	 */
	public static final String USER_ID = BaseColumns._ID;
	public static final String USER_SPORT_GOAL = "Sport_goal";
	public static final String USER_SLEEP_GOAL = "sleep_goal";// 睡眠目标;
	public static final String NICK = "nick";
	public static final String MAIL = "mail";
	public static final String PHONE = "phone";
	public static final String SEX = "sex";
	public static final String HEADPATH = "headpath";
	public static final String HEIGHT = "height";
	public static final String WEIGHT = "weight";
	public static final String TYPE = "type";
	public static final String SIGNATURE = "signature";
	public static final String POINTS = "points";
	public static final String RANK = "rank";
	public static final String RECENT_SPORT = "recentSport";
	public static final String DEVICE_SETTING = "deviceSetting";
	public static final String MODIFIED_TIME = "modifiedTime";
	public static final String USER_BULE_ADDRESS = "blue_address";
	public static final String USER_BIRTHDATE = "birthDate";
	public static final String LOGIN_TIME = "loginTime";

	/**
	 * weight is declared integer, but c2b reads it back with getDouble.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + "(" + USER_ID + " String primary key," + NICK
			+ " varchar(50)," + MAIL + " varchar(50)," + PHONE
			+ " varchar(50)," + SEX + " integer," + HEADPATH + " varchar(50),"
			+ HEIGHT + " integer," + WEIGHT + " integer," + TYPE + " integer,"
			+ SIGNATURE + " varchar(100)," + POINTS + " integer," + RANK
			+ " integer," + RECENT_SPORT + " varchar(50)," + DEVICE_SETTING
			+ " varchar(255)," + MODIFIED_TIME + " varchar(30),"
			+ USER_BULE_ADDRESS + " varchar(30)," + USER_SLEEP_GOAL
			+ " integer," + USER_SPORT_GOAL + " integer," + USER_BIRTHDATE
			+ " varchar(50)," + LOGIN_TIME + " TEXT" + ")";

	/**
	 * Runs the same lookup as getUserInfoByID but binds userid directly. Android rejects a null
	 * bind value with IllegalArgumentException, so a null id throws here.
	 */
	public static UserInfo getFriendByUserId(String userid) {
		UserInfo obj = null;
		Cursor cursor = DbHelper.getDb().rawQuery(
				"select * from " + TABLE_NAME + " where " + USER_ID + "=?",
				new String[] { userid });
		if (cursor.moveToFirst()) {
			obj = c2b(cursor);
		}
		cursor.close();
		return obj;
	}

	public static String obtainLastTime() {
		String timeString = null;
		Cursor cursor = DbHelper.getDb().rawQuery(
				"select Max(modifiedTime) from " + TABLE_NAME
						+ " where " + USER_ID + " is not ?", new String[] { App.getUserId_2() });

		if (cursor.moveToFirst()) {
			timeString = cursor.getString(0);
		}
		cursor.close();
		return "";
	}

	/**
	 * A null phone returns false without a query; with several matching rows the result is still
	 * just true.
	 */
	public static boolean isContainThisPhone(String phoneString) {
		int num = 0;
		if (phoneString != null) {
			Cursor cursor = DbHelper.getDb().rawQuery(
					"select count(*) from " + TABLE_NAME + " where " + PHONE
							+ "=?", new String[] { phoneString });
			if (cursor.moveToFirst()) {
				num = cursor.getInt(0);
			}
			cursor.close();
		}
		return num != 0;
	}

	/**
	 * Counts rows with this _id; a null id returns false without a query.
	 */
	public static boolean isExsit(String userId) {
		int num = 0;
		if (userId != null) {
			Cursor cursor = DbHelper.getDb().rawQuery(
					"select count(*) from " + TABLE_NAME + " where "
							+ USER_ID + "=?", new String[] { userId });
			if (cursor.moveToFirst()) {
				num = cursor.getInt(0);
			}
			cursor.close();
		}
		return num != 0;
	}

	/**
	 * Profiles with a null user id are skipped. A null userInfo throws NullPointerException inside
	 * the try, and that, like any database error, is printed and swallowed.
	 */
	public static void saveUserInfo(UserInfo userInfo) {
		try {
			if (userInfo.getUser_id() != null) {
				if (isExsit(userInfo.getUser_id())) {
					updateDBUserInfoAllByUserid(userInfo);
				} else {
					insertUserInfo(userInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void insertUserInfo(UserInfo userInfo) {
		ContentValues values = toContentValues(userInfo);
		DbHelper.getDb().insert(TABLE_NAME, null, values);
	}

	/**
	 * Overwrites every column of the matching row, so fields left null in userInfo become NULL in
	 * the table. Returns the number of rows changed.
	 */
	public static long updateDBUserInfoAllByUserid(UserInfo userInfo) {
		ContentValues values = toContentValues(userInfo);
		String[] emialStrings = new String[] { userInfo.getUser_id() };
		return DbHelper.getDb().update(TABLE_NAME, values, USER_ID + "=?",
				emialStrings);
	}

	/**
	 * String.valueOf turns a null id into the text "null", so the query still runs and finds only
	 * a row whose id is that literal text.
	 */
	public static UserInfo getUserInfoByID(String userid) {
		UserInfo obj = null;
		Cursor cursor = DbHelper.getDb().rawQuery(
				"select * from " + TABLE_NAME + " where " + USER_ID + "=?",
				new String[] { String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			obj = c2b(cursor);
		}
		cursor.close();
		return obj;
	}

	/**
	 * Unlike saveUserInfo, this does not catch exceptions, so database errors reach the caller.
	 */
	public static void deleteUserInfoByID(String userid) {
		DbHelper.getDb().delete(TABLE_NAME, USER_ID + "=?",
				new String[] { userid });
	}

	/**
	 * The entity's gender is stored in the sex column; keys must match CREATE_TABLE_SQL or the
	 * write fails.
	 */
	private static ContentValues toContentValues(UserInfo userInfo) {
		ContentValues values = new ContentValues();

		values.put(USER_ID, userInfo.getUser_id());
		values.put(MODIFIED_TIME, userInfo.getModifiedTime());
		values.put(DEVICE_SETTING, userInfo.getDeviceSetting());
		values.put(RECENT_SPORT, userInfo.getRecentSport());
		values.put(RANK, userInfo.getRank());
		values.put(POINTS, userInfo.getPoints());
		values.put(SIGNATURE, userInfo.getSignature());
		values.put(TYPE, userInfo.getType());
		values.put(WEIGHT, userInfo.getWeight());
		values.put(HEIGHT, userInfo.getHeight());
		values.put(SEX, userInfo.getGender());
		values.put(HEADPATH, userInfo.getHeadpath());
		values.put(PHONE, userInfo.getPhone());
		values.put(MAIL, userInfo.getMail());
		values.put(NICK, userInfo.getNick());
		values.put(USER_BULE_ADDRESS, userInfo.getBlue_address());
		values.put(USER_SLEEP_GOAL, userInfo.getSleep_goal());
		values.put(USER_SPORT_GOAL, userInfo.getSport_goal());
		values.put(USER_BIRTHDATE, userInfo.getBirthDate());
		values.put(LOGIN_TIME, userInfo.getLoginTime());

		return values;
	}

	/**
	 * Uses getColumnIndex, so the cursor must have every column, as the select * lookups here do;
	 * weight is read as a double and height as an int.
	 */
	public static UserInfo c2b(Cursor cursor) {
		UserInfo userInfo = new UserInfo();

		userInfo.setBlue_address(cursor.getString(cursor
				.getColumnIndex(USER_BULE_ADDRESS)));
		userInfo.setDeviceSetting(cursor.getString(cursor
				.getColumnIndex(DEVICE_SETTING)));
		userInfo.setHeadpath(cursor.getString(cursor
				.getColumnIndex(HEADPATH)));
		userInfo.setHeight(cursor.getInt(cursor.getColumnIndex(HEIGHT)));
		userInfo.setMail(cursor.getString(cursor.getColumnIndex(MAIL)));
		userInfo.setModifiedTime(cursor.getString(cursor
				.getColumnIndex(MODIFIED_TIME)));
		userInfo.setNick(cursor.getString(cursor.getColumnIndex(NICK)));
		userInfo.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
		userInfo.setPoints(cursor.getInt(cursor.getColumnIndex(POINTS)));
		userInfo.setRank(cursor.getInt(cursor.getColumnIndex(RANK)));
		userInfo.setRecentSport(cursor.getString(cursor
				.getColumnIndex(RECENT_SPORT)));
		userInfo.setGender(cursor.getInt(cursor.getColumnIndex(SEX)));
		userInfo.setSignature(cursor
				.getString(cursor.getColumnIndex(SIGNATURE)));
		userInfo.setSleep_goal(cursor.getInt(cursor
				.getColumnIndex(USER_SLEEP_GOAL)));
		userInfo.setSport_goal(cursor.getInt(cursor
				.getColumnIndex(USER_SPORT_GOAL)));
		userInfo.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
		userInfo.setUser_id(cursor.getString(cursor.getColumnIndex(USER_ID)));
		userInfo.setWeight(cursor.getDouble(cursor.getColumnIndex(WEIGHT)));
		userInfo.setBirthDate(cursor.getString(cursor
				.getColumnIndex(USER_BIRTHDATE)));
		userInfo.setLoginTime(cursor.getString(cursor.getColumnIndex(LOGIN_TIME)));

		return userInfo;
	}

}

/*
 * Stores sport sections in the sportsections table, one row per sport id, and reads them back for
 * the current user from App.getUserId_2(). Rows are written through b2c and read through c2b, so
 * both mappings must match the ten columns in CREATE_TABLE_SQL. Range, day and pending-upload
 * queries append a type filter built by getTypeIncludeStr, where TYPE_GPS on its own becomes types
 * 3, 2 and 1. getGpsJson turns sections plus their stored GPS points into a JSON array, and
 * updateUploadState sets the isUpload flag by sport id.
 */
package com.cymetro.wankasportwristlet.sql.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.sql.greendao.GpsPoint;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportSectionsDao {
	public static final String TABLE_NAME = "sportsections";
	public static final String USER_ID = "userId";
	public static final String SPORT_ID = "sportId";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String TYPE = "type";
	public static final String CALORIE = "calorie";
	public static final String IS_UPLOAD = "isUpload";
	public static final String DATA1 = "data1";
	public static final String DATA2 = "data2";
	public static final String DATA3 = "data3";
	
	/**
	 * sportId is the primary key, so there is at most one row per sport id; save relies on this to
	 * overwrite a section instead of duplicating it.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ "(" + USER_ID + " TEXT,"
			+ SPORT_ID + " TEXT PRIMARY KEY,"
			+ START_TIME + " TEXT,"
			+ END_TIME + " TEXT,"
			+ TYPE + " INTEGER,"
			+ CALORIE + " INTEGER,"
			+ IS_UPLOAD + " INTEGER,"
			+ DATA1 + " INTEGER,"
			+ DATA2 + " INTEGER,"
			+ DATA3 + " TEXT"
			+ ")";
	
	/**
	 * Passed alone to getTypeIncludeStr, this value selects types 3, 2 and 1, not rows whose type
	 * is 0.
	 */
	public static final int TYPE_GPS = 0; //gps
	
	/**
	 * Reads the row at the cursor's current position. getColumnIndexOrThrow throws
	 * IllegalArgumentException if a column is absent, so the cursor must carry all ten columns, as
	 * the select * queries here do.
	 */
	public static SportSections c2b(Cursor cursor) {
		SportSections data = new SportSections();

		data.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(USER_ID)));
		data.setSportId(cursor.getString(cursor.getColumnIndexOrThrow(SPORT_ID)));
		data.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow(START_TIME)));
		data.setEndTime(cursor.getString(cursor.getColumnIndexOrThrow(END_TIME)));
		data.setType(cursor.getInt(cursor.getColumnIndexOrThrow(TYPE)));
		data.setCalorie(cursor.getInt(cursor.getColumnIndexOrThrow(CALORIE)));
		data.setIsUpload(cursor.getInt(cursor.getColumnIndexOrThrow(IS_UPLOAD)));
		data.setData1(cursor.getInt(cursor.getColumnIndexOrThrow(DATA1)));
		data.setData2(cursor.getInt(cursor.getColumnIndexOrThrow(DATA2)));
		data.setData3(cursor.getString(cursor.getColumnIndexOrThrow(DATA3)));

		return data;
	}
	
	/**
	 * Keys are the column names, so an entity field not put here is never persisted.
	 */
	public static ContentValues b2c(SportSections data) {
		ContentValues values = new ContentValues();

		values.put(USER_ID, data.getUserId());
		values.put(SPORT_ID, data.getSportId());
		values.put(START_TIME, data.getStartTime());
		values.put(END_TIME, data.getEndTime());
		values.put(TYPE, data.getType());
		values.put(CALORIE, data.getCalorie());
		values.put(IS_UPLOAD, data.getIsUpload());
		values.put(DATA1, data.getData1());
		values.put(DATA2, data.getData2());
		values.put(DATA3, data.getData3());

		return values;
	}
	
	public static long save(SportSections data) {
		ContentValues values = b2c(data);
		// replace deletes any row with the same sportId and inserts the full new row; it returns
		// the new row id, or -1 if the write fails.
		return DbHelper.getDb().replace(TABLE_NAME, SPORT_ID, values);
	}
	
	public static int updateUploadState(String sportIdOrStartTime, boolean isSuccess) {
		ContentValues values = new ContentValues();
		values.put(IS_UPLOAD, isSuccess ? 1 : 0);
		// Matches only the sportId column; success writes 1 and failure 0. Returns the number of
		// rows changed, which is 0 when no section has that id.
		return DbHelper.getDb().update(TABLE_NAME, values, SPORT_ID + "=?", new String[] { sportIdOrStartTime });
	}
	
	/**
	 * Runs one separate update per item, each setting isUpload to 1; ids with no row change
	 * nothing.
	 */
	public static void updateUploadState(List<SportSections> datas) {
		for (SportSections sportSections : datas) {
			updateUploadState(sportSections.getSportId(), true);
		}
	}
	
	public static List<SportSections> getRangeData(String startTime, String endTime, int ... type) {
		List<SportSections> datas = new ArrayList<SportSections>();

		// BETWEEN is inclusive at both ends and compares endTime as text. The time bounds and user
		// id are bound parameters, while the type list is appended as integer literals; an empty
		// type array adds no type condition.
		Cursor cursor = DbHelper.getDb().rawQuery("select * from " + TABLE_NAME + " where " + END_TIME + " between ? and ? and userId == ?" + getTypeIncludeStr(type),
				new String[] { startTime, endTime, App.getUserId_2() });

		while (cursor.moveToNext()) {
			SportSections data = c2b(cursor);
			datas.add(data);
		}

		cursor.close();
		return datas;
	}

	/**
	 * Builds the SQL tail for the type filter, e.g. (TYPE_GPS) gives " and type in (3, 2, 1)", (1,
	 * 2) gives " and type in (1, 2)" and no arguments give "".
	 */
	private static String getTypeIncludeStr(int... type) {
		// TYPE_GPS alone stands for all gps sport types
		if(type.length == 1 && type[0] == TYPE_GPS){
			// Reassigning the parameter swaps in the gps type list; the caller's array is not
			// modified.
			type = new int[]{3, 2, 1};
		}
		StringBuilder sb = new StringBuilder();
		for (int i : type) {
			if(sb.length() != 0){
				sb.append(", ");
			}
			sb.append(i);
		}
		// An empty list yields no clause, so the caller's query is not filtered by type.
		if(sb.length() == 0){
			return "";
		}
		else{
			return " and " + TYPE + " in (" + sb.toString() + ")";
		}
	}
	
	public static List<SportSections> getAllNoUploadGpsData(int maxCount) {
		List<SportSections> datas = new ArrayList<SportSections>();
		String limitStr = "";
		// A negative maxCount means no row limit; otherwise the query gets "limit 0, n", so 20
		// returns at most 20 rows and 0 returns an empty list.
		if(maxCount < 0){
			//不需要设置limit
		}
		else{
			limitStr += " limit " + 0 + ", " + maxCount;
		}
		// Selects the current user's rows with isUpload 0 and type in (3, 2, 1).
		Cursor cursor = DbHelper.getDb().rawQuery(
				"select * from " + TABLE_NAME + " where " + USER_ID + " = ? and "
						+ IS_UPLOAD + " = " + 0 + getTypeIncludeStr(TYPE_GPS) + limitStr, new String[] { App.getUserId_2() });

		while (cursor.moveToNext()) {
			SportSections data = c2b(cursor);
			datas.add(data);
		}
		
		cursor.close();
		return datas;
	}
	
	public static List<SportSections> getADayGpsData(String timeString) {
		// string2ymd is expected to return year, month and day at indices 0, 1 and 2.
		int[] ymd = TimeUtil.string2ymd(timeString, "yyyy-MM-dd");
		return getADayGpsData(ymd[0], ymd[1], ymd[2]);
	}

	public static List<SportSections> getADayGpsData(int y, int m, int d) {
		String startTime = TimeUtil.ymd2String(y, m, d, "yyyy-MM-dd");
		// d + 1 is handed to TimeUtil unchanged to produce the next day's string. Because BETWEEN
		// is inclusive, an endTime exactly equal to that upper bound string is also returned.
		String endTime = TimeUtil.ymd2String(y, m, d + 1, "yyyy-MM-dd");
		return getRangeData(startTime, endTime, TYPE_GPS);
	}
	
	/**
	 * Produces one object per section, sending data1 as distance and data2 as sportLen; any
	 * JSONException from put propagates to the caller.
	 */
	public static JSONArray getGpsJson(List<SportSections> sportSectionsList) throws JSONException{
		JSONArray sportArray = new JSONArray();
		for (SportSections sportSections : sportSectionsList) {
			L.p(sportSections);
			JSONObject sportObj = new JSONObject();
			sportObj.put("sportID", sportSections.getSportId());
			sportObj.put("sportstarttime", sportSections.getStartTime());
			sportObj.put("sportendtime", sportSections.getEndTime());
			sportObj.put("sporttype", sportSections.getType());
			sportObj.put("distance", sportSections.getData1());
			sportObj.put("sportcalorie", sportSections.getCalorie());
			sportObj.put("sportLen", sportSections.getData2());
		
            JSONArray pointArray = new JSONArray();
			// Issues one point query per section, keyed by its sport id.
			List<GpsPoint> gpsSportDataList = GpsPointManager.getAllDataById(sportSections.getSportId());
			for (GpsPoint data : gpsSportDataList) {
			    JSONObject pointObj = new JSONObject();
			    // The point time is formatted with TimeUtil.date2String, and the other point
			    // fields are copied unchanged.
			    pointObj.put("runtime", TimeUtil.date2String(data.getTime()));
			    pointObj.put("runlongitude", data.getLongitude());
			    pointObj.put("runlatitude", data.getLatitude());
			    pointObj.put("runspeed", data.getSpeed());
			    pointObj.put("runheight", data.getAltitude());
			    pointObj.put("route", data.getRoute());
			    pointArray.put(pointObj);
			}
			sportObj.put("points", pointArray);
			sportArray.put(sportObj);
		}
		return sportArray;
	}
	
}

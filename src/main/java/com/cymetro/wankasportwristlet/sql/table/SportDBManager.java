/*
 * Stores and reads per-user sport records in the SQLite table "sportinfo", whose rows are keyed by
 * timestamp text plus username and reached through DbHelper.getDb(). Every read, update and delete
 * filters on App.getUserId_2(), and getContentValues_Sport also stamps that id on new rows, so
 * results depend on which user id is current when a method is called. Day queries compare the
 * timestamp column as text against formatted day bounds. getADaySportData treats stored step
 * counts as running totals: it deletes rows whose totals drop or repeat, re-reads the day, and
 * turns the totals into per-row increments. Upload flows go through getAllNoUploadData, then
 * getJson, then updateSportUploadSign2, which sets isupload to 1.
 */
package com.cymetro.wankasportwristlet.sql.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cymetro.common.util.DateTimeUtil;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.ADaySportData;
import com.cymetro.wankasportwristlet.entity.Sport_Info_Struct;
import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportDBManager {
	public static String SPORTINFO_NAME = "sportinfo";
	/**
	 * The composite primary key allows one row per timestamp per user, so inserting a timestamp
	 * that already exists for that user fails instead of adding a second row.
	 */
	public static String CREATE_TABLE_SQL = "create table if not exists " + SPORTINFO_NAME + "( type integer, "
			+ "timestamp varchar(50), "
			+ "steps integer, "
			+ "calories integer, "
			+ "distance integer, "
			+ "sustainmins integer, "
			+ "allseconds double, "
			+ "username varchar(50) not null, "
			+ "isupload integer, "
			+ "spare varchar, "
			+ "PRIMARY KEY ( timestamp, username) )";
	
	/**
	 * Inserts the record under the current user id; SQLiteDatabase.insert returns -1 when the
	 * insert fails, for example on a duplicate key, and that -1 survives the cast to int.
	 */
	public static int addSport(Sport_Info_Struct sport_Info_Struct)
	{
		ContentValues values = getContentValues_Sport(sport_Info_Struct);
		long rowid = DbHelper.getDb().insert(SPORTINFO_NAME, null, values);
		Log.e("addSport", "存入数据库：rowid = " + rowid);
		return (int)rowid;
	}
	
	/**
	 * Same as addSport above, except the username filled in by getContentValues_Sport is then
	 * overwritten with the given name.
	 */
	public static int addSport(Sport_Info_Struct sport_Info_Struct,String userName)
	{
		ContentValues values = getContentValues_Sport(sport_Info_Struct);
		values.put("username", userName);
		long rowid = DbHelper.getDb().insert(SPORTINFO_NAME, null, values);
		Log.e("addSport", "存入数据库：rowid = " + rowid);
		return (int)rowid;
	}
	
	/**
	 * 通过时间戳  获取已存的运动数据
	 */
	public static Sport_Info_Struct getLastSport(String timestamp)
	{
		Sport_Info_Struct entity_last = null;
		// The primary key limits the match to at most one row, so only the first row is read; null
		// means nothing is stored for this timestamp and user.
		Cursor cursor = DbHelper.getDb().rawQuery("select * from sportinfo where username = ? and timestamp = ?", new String[]{App.getUserId_2(),timestamp});
		if(cursor.moveToNext())
		{
			entity_last = cursorToSportInfo(cursor);
		}
		cursor.close();
		return entity_last;
	}
	 /** 查询是那一个时间段的数据
	 * @return 存在的话  返回的数据库的时间段  -1 就代表不存在*/
	public static int isExsit(Sport_Info_Struct calendar) {
		Cursor cursor = null;
		try {
			// Returns the stored sustainmins value of the matching row rather than a flag, or -1
			// when no row exists; the finally block closes the cursor on both paths.
			cursor = DbHelper.getDb().rawQuery("select * from sportinfo"
					+ " where timestamp = ? and username = ?", new String[] {
					calendar.getTimeStamp(), App.getUserId_2() });
			if (cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex("sustainmins"));
			}
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Overwrites every column of the matching row with the struct's values, including isupload;
	 * the number of updated rows is ignored.
	 */
	public static void updateMySportInfo( Sport_Info_Struct sport_data)
	{
		ContentValues values = getContentValues_Sport(sport_data);
		long rid = DbHelper.getDb().update(SPORTINFO_NAME, values, "timestamp=? and username = ?", new String[]{sport_data.getTimeStamp(),App.getUserId_2()});
	}
	
	/**
	 * 储存或更新数据
	 * */
	public static void saveSport(Sport_Info_Struct data )
	{
		// Merges with an existing row before updating, and mutates data in place. Example: stored
		// 500 steps and 3 minutes, incoming 520 and 2 gives 520 steps and 5 minutes; incoming 480
		// and 2 is raised to 500 steps, which now equals the stored count, so minutes stay 2.
		Sport_Info_Struct entity_last = getLastSport(data.getTimeStamp());
		if (entity_last != null)
		{
			if (entity_last.getSteps() > data.getSteps()) {
				data.setSteps(entity_last.getSteps());
			}
			if (entity_last.getSteps() != data.getSteps()) {
				data.setSustain_mins(entity_last.getSustain_mins()
						+ data.getSustain_mins());
			}

				updateMySportInfo(data);
				return;
		}
		addSport(data);
	}
	public static void saveNetSport(Sport_Info_Struct data )
	{
		// Unlike saveSport, only the larger step count is kept; the incoming sustain minutes
		// replace the stored ones instead of being added.
		Sport_Info_Struct entity_last = getLastSport(data.getTimeStamp());
		if (entity_last != null)
		{
				if (entity_last.getSteps() > data.getSteps()) {
					data.setSteps(entity_last.getSteps());
				}
				updateMySportInfo(data);
				return;
		}
		addSport(data);
	}
	
	
	
	/**把一天的数据 都加进表去*/
	public static void addAdaySport(ADaySportData aDaySportData)
    {
    	// Each insert is separate; a failing row is skipped (duplicates make insert return -1, and
    	// other exceptions are swallowed) and the loop continues with the next row.
    	List<Sport_Info_Struct> list = aDaySportData.getAllSportInfoList();
    	for (int i = 0; i < list.size(); i++) {
    		try {
    			ContentValues values = getContentValues_Sport(list.get(i));
    			DbHelper.getDb().insert(SPORTINFO_NAME , null, values);
			} catch (Exception e) {
			}
		}
    }
    
    /** 构建表里的每一天数据  注意，这里构建的是每天累计数据*/
    public static void constructADaySportData(ArrayList<ADaySportData> allSportData,ArrayList<Sport_Info_Struct> source)
    {
    	// Groups consecutive source records by year, month and day, so the source must be in date
    	// order or one day splits into several entries. Record years are compared with
    	// getYearSub2k. Example: day 1 at 08:00 with 100 steps and 09:00 with 50, then day 2 at
    	// 07:30 with 20, yields two entries: 150 steps from 8:00 to 9:00, and 20 steps from 7:30
    	// to 7:30. An empty source adds nothing.
    	ADaySportData aDaySportData = null;
    	ArrayList<Sport_Info_Struct> allSportInfoList = null;
    	int totalSteps=0, totalDistance=0, totalCalories = 0;
    	boolean needNewOne = false;
    	for (int i = 0; i < source.size() ; i++) 
    	{
    		if (aDaySportData == null || source.get(i).getYear() != aDaySportData.getYearSub2k() || source.get(i).getMonth()!= aDaySportData.getMonth() || source.get(i).getDay() != aDaySportData.getDay() ) 
    		{
    			//不是同一天的了 换天
    			if (aDaySportData != null) 
    			{
    				aDaySportData.setTotalSteps(totalSteps);
    				aDaySportData.setTotalDistance(totalDistance);
    				aDaySportData.setTotalCalories(totalCalories);
    				aDaySportData.setAllSportInfoList(allSportInfoList);
    				// The day has just changed at index i, so the previous record, i-1, is the
    				// last one of the day being closed.
    				aDaySportData.setEndHour(source.get(i-1).getHour());
    				aDaySportData.setEndMin(source.get(i-1).getMin());
    				allSportData.add(aDaySportData);
				}
    			//清零
    			totalSteps = 0;
        		totalDistance=0;
        		totalCalories = 0;
        		aDaySportData = new ADaySportData(source.get(i).getYear(),source.get(i).getMonth(),source.get(i).getDay());
        		allSportInfoList = new ArrayList<Sport_Info_Struct>();
        		needNewOne = true;
			}
    		
    		if (needNewOne) 
    		{
    			aDaySportData.setStartHour(source.get(i).getHour());
				aDaySportData.setStartMin(source.get(i).getMin());
				needNewOne = false;
			}
    		totalSteps += source.get(i).getSteps();
    		totalDistance += source.get(i).getDistance();
    		totalCalories += source.get(i).getCalories();
    		allSportInfoList.add(source.get(i));
    		// The last record never triggers a day change, so the open day is closed here instead.
    		if (i == source.size()-1) {
    			aDaySportData.setTotalSteps(totalSteps);
    			aDaySportData.setTotalDistance(totalDistance);
    			aDaySportData.setTotalCalories(totalCalories);
    			aDaySportData.setAllSportInfoList(allSportInfoList);
    			aDaySportData.setEndHour(source.get(i).getHour());
    			aDaySportData.setEndMin(source.get(i).getMin());
    			allSportData.add(aDaySportData);
			}
		}
    }
    
    
  //查出一个月里每天的运动数据
    public static List<ADaySportData> getAMonthData(byte year,byte month)
    {
    	// Sets the calendar to day 1 of the month so getActualMaximum gives that month's length;
    	// when month equals the current calendar month, the day count is cut to today's day of
    	// month.
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(Calendar.YEAR, year+2000);
    	calendar.set(year+2000, month-1, 1);
    	int dayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    	Calendar calendar_today = Calendar.getInstance();
    	if (month == calendar_today.get(Calendar.MONTH) + 1)
    	{
    		dayNum = calendar_today.get(Calendar.DAY_OF_MONTH);
    	}
    	List<ADaySportData> myDatas = new ArrayList<ADaySportData>();
    	for (int i = 0; i < dayNum-1; i++) 
    	{
    		// Each day is read, and possibly cleaned, through getADaySportData, so building a
    		// month can delete rows.
    		ADaySportData aDaySportData  = getADaySportData(year, month, (byte)(i + 1));
    		myDatas.add(aDaySportData);
		}
    	return myDatas;
    }
    
    
    /**
     * 获取手机数据库里 2个时间戳之内的总步数
     * @param startint --秒时间戳
     * @param endint --秒时间戳
     */
    public static int getStepsNumAmongTimeStamp(long startint,long endint)
    {
    	// Converts the second timestamps to milliseconds and formats both as yyyy-MM-dd; the
    	// column is compared with strict text inequalities. sum() yields NULL when no rows match,
    	// and getInt then returns 0.
    	int stepsNum = 0;
    	Date start = new Date(1000 * startint);//秒转化为毫秒
    	Date end = new Date(1000 * endint);
    	Cursor cursor = DbHelper.getDb().rawQuery("select sum(steps) from " + SPORTINFO_NAME +" where timestamp>? and timestamp<? and username = ?", new String[]{""+ DateTimeUtil.getFormatDate(start, "yyyy-MM-dd"),""+DateTimeUtil.getFormatDate(end, "yyyy-MM-dd"),App.getUserId_2()});
    	if (cursor.moveToFirst()) {
    		stepsNum = cursor.getInt(0);
		}
    	cursor.close();
    	return stepsNum;
    }
    
    
    
	/*
	 * 
	 * 以下是common功能
	 */
	private  static ArrayList<Sport_Info_Struct> getADayData(Calendar calendar, ArrayList<Sport_Info_Struct> result)
	{
		// The lower bound is the day formatted yyyy-MM-dd, and the upper bound is the next day in
		// getFormatDate's default pattern; rows come back ordered by timestamp, are appended to
		// the caller's list, and that same list is returned.
		Cursor cursor = DbHelper.getDb().rawQuery("select * from " + SPORTINFO_NAME + " where timestamp>? and timestamp<? and username = ? order by timestamp", new String[]{""+ DateTimeUtil.getFormatDate(calendar.getTime(), "yyyy-MM-dd"),DateTimeUtil.getFormatDate(DateTimeUtil.getDateBeforeOrAfter(calendar.getTime(), 1)),App.getUserId_2()});
		while(cursor.moveToNext())
		{
			result.add(cursorToSportInfo(cursor));
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		return result;
	}
	/**
	 * 获取一天的数据
	 */
	public static ADaySportData getADaySportData(long time_ms)
	{
		// Turns the millisecond time into the year-minus-2000 and one-based month form taken by
		// the byte overload, adding 1 to the month entry from long2ymd.
		int[] date = TimeUtil.long2ymd(time_ms);
		return getADaySportData((byte)(date[0] - 2000), (byte)(date[1] + 1), (byte)date[2]);
	}
	/**
	 * 获取一天的数据
	 */
	public static ADaySportData getADaySportData(byte year, byte month, byte day)
	{
		// Rows are read in timestamp order, and their step values are treated as running totals
		// for the day.
		ArrayList<Sport_Info_Struct> sport_Info_Structs = new ArrayList<Sport_Info_Struct>();
		Calendar calendar = DateTimeUtil.getCalendarByTime(year, month, day);
		getADayData(calendar, sport_Info_Structs);
		
		//这里来整理一下数据  是直接重取还是直接修改  
		int removeIndex = 0;
		ArrayList<Sport_Info_Struct> delList = new ArrayList<Sport_Info_Struct>();
		// removeIndex ends as the last index whose total fell below the previous one; delList gets
		// rows equal to their predecessor, plus the first row when it holds 0 steps. Example: 0,
		// 100, 100, 250, 40, 90 gives delList indexes 0 and 2 and removeIndex 4.
		for(int k=0;k<sport_Info_Structs.size();k++){
			Sport_Info_Struct item = sport_Info_Structs.get(k);
			int currentNum = item.getSteps();
			if(k>0){
				Sport_Info_Struct lastItem = sport_Info_Structs.get(k-1);
				int lastNum = lastItem.getSteps();
				if(lastNum>currentNum){
					removeIndex = k;
				}else if(lastNum ==currentNum){
					delList.add(item);
				}
			}else if(currentNum==0){
				delList.add(item);
			}
		}
		if(removeIndex>0||delList.size()>0){
			//直接重取
			//删除错误数据
			if(removeIndex>0)
				removeAData(sport_Info_Structs,removeIndex);
			if(delList.size()>0)
				removeAData(delList, delList.size());
			// The list is cleared and re-read because it still holds the deleted rows;
			// DaySummaryManager is then told that this day's data changed.
			sport_Info_Structs.clear();
			getADayData(calendar, sport_Info_Structs);
			DaySummaryManager.needUpdateData(TimeUtil.string2Date(DateTimeUtil.getFormatDate(calendar.getTime(), "yyyy-MM-dd"), "yyyy-MM-dd"), true, false);
		} 
		//返回差值
		for(int j=sport_Info_Structs.size()-1;j>0;j--){
			sport_Info_Structs.get(j).setSteps(sport_Info_Structs.get(j).getSteps()-sport_Info_Structs.get(j-1).getSteps());
		}
		ADaySportData aDaySportData = null;
		if (sport_Info_Structs.size() > 0) 
		{
			aDaySportData =  new ADaySportData(sport_Info_Structs);
		}
		else {
			// With no rows left, an empty day for the requested date is returned rather than null.
			aDaySportData = new ADaySportData(year, month, day);
		}
		return aDaySportData;
	}
	
	
	
	/**查询出所有运动信息*/
	public static List<Sport_Info_Struct> getAllSportInfo()
	{
		List<Sport_Info_Struct> result = new ArrayList<Sport_Info_Struct>();
	
		// Reads every row of the current user without ordering.
		Cursor cursor = DbHelper.getDb().rawQuery("select * from sportinfo where username = ?", new String[]{App.getUserId_2()});
		while(cursor.moveToNext())
		{
			Sport_Info_Struct sport_Info_Struct =cursorToSportInfo(cursor);
			result.add(sport_Info_Struct);
		}
		cursor.close();
		return result;
	}
	
	
	
	/**
	 * 
	 * 获取指定条数未上传到服务器的数据
	 * @param count  大于0为指定条数，小于0为全部
	 */
	public static List<Sport_Info_Struct> getAllNoUploadData(int count)
	{
		List<Sport_Info_Struct> result = new ArrayList<Sport_Info_Struct>();
		// A negative count adds no limit; otherwise "limit 0, count" caps the rows, so a count of
		// 0 returns nothing. Only rows still flagged isupload = 0 are read.
		String limitSql = count<0?"":" limit 0, "+count;
		Cursor cursor = DbHelper.getDb().rawQuery("select * from sportinfo where isupload = 0 and username = ?"+limitSql, new String[]{App.getUserId_2()});
		while(cursor.moveToNext())
		{
			Sport_Info_Struct sport_Info_Struct =cursorToSportInfo(cursor);
			result.add(sport_Info_Struct);
		}
		cursor.close();
		
		return result;
	}
	
	
	/**
	 * Reads columns by name, so it works with any select that includes them; allseconds, username
	 * and spare are not copied, and type and isupload are narrowed to byte.
	 */
	private static Sport_Info_Struct cursorToSportInfo(Cursor cursor)
	{
		Sport_Info_Struct sport_Info_Struct = new Sport_Info_Struct();
		sport_Info_Struct.setSport_type((byte)cursor.getInt(cursor.getColumnIndex("type")));
		sport_Info_Struct.setTimeStamp(cursor.getString(cursor.getColumnIndex("timestamp")));

		sport_Info_Struct.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
		sport_Info_Struct.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
		sport_Info_Struct.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
		sport_Info_Struct.setIsUpload((byte)cursor.getInt(cursor.getColumnIndex("isupload")));
		
		sport_Info_Struct.setSustain_mins((int)cursor.getInt(cursor.getColumnIndex("sustainmins")));
		
		return sport_Info_Struct;
	}
	
	//isAll 为 true 时查出当前用户的全部数据，否则只查 calendar 那一天的数据
	public static ArrayList<Sport_Info_Struct> getADaySportData(Calendar calendar,boolean isAll)
	{
		// The capacity of 100 only sizes the list; the query is unordered, so the final sort
		// relies on Sport_Info_Struct's natural ordering.
		ArrayList<Sport_Info_Struct> result = new ArrayList<Sport_Info_Struct>(100);
		Cursor cursor = null;
		if (isAll) {
			cursor = DbHelper.getDb().rawQuery("select * from "+ SPORTINFO_NAME+" where username = ?", new String[]{App.getUserId_2()});
		}
		else {
			cursor = DbHelper.getDb().rawQuery("select * from "+ SPORTINFO_NAME+" where timestamp>? and timestamp<? and username = ?", new String[]{""+ DateTimeUtil.getFormatDate(calendar.getTime(), "yyyy-MM-dd"),DateTimeUtil.getFormatDate(DateTimeUtil.getDateBeforeOrAfter(calendar.getTime(), 1)),App.getUserId_2()});
		}
		
		
		while(cursor.moveToNext())
		{
			Sport_Info_Struct sport_Info_Struct = new Sport_Info_Struct();
			sport_Info_Struct.setSport_type((byte)cursor.getInt(cursor.getColumnIndex("type")));
			sport_Info_Struct.setTimeStamp(cursor.getString(cursor.getColumnIndex("timestamp")));
			
			sport_Info_Struct.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
			sport_Info_Struct.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
			sport_Info_Struct.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
			sport_Info_Struct.setSustain_mins((int)cursor.getInt(cursor.getColumnIndex("sustainmins")));
			sport_Info_Struct.setIsUpload((byte)cursor.getInt(cursor.getColumnIndex("isupload")));
			
			result.add(sport_Info_Struct);
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();
        Collections.sort(result);  //进行升序排序
		return result;
	}
	
	/**
	  * 按时间戳段查找【按时间戳正序排序】 
	 * @param startTimeStamp  开始时间戳
	 * @param endTimeStamp    结束时间戳
	 * @return data[distance, calories, duration]
	 */
	 public static int[] getRangeTotalDistanceCaloriesDuration(String startTimeStamp, String endTimeStamp)
	{
		// Returns distance sum, calories sum, and minutes between the first and last row; between
		// includes both bounds. Example: rows at 10:00 and 10:45 give 45. No rows leave all three
		// at 0, and one row gives 0 minutes.
		int[] result = new int[3];
		//查询sql，【按时间戳正序排序】
		String sql = "select distance, calories, timestamp from sportinfo where timestamp between ? and ? and username == ? order by timestamp";
				//执行查询语句
		Cursor cursor = DbHelper.getDb().rawQuery(sql, new String[]{ startTimeStamp, endTimeStamp, App.getUserId_2() });
		while(cursor.moveToNext())
		{
			result[0]+=cursor.getInt(0);
			result[1]+=cursor.getInt(1);
		}
		// The summing loop leaves the cursor past the end, so moveToFirst and moveToLast
		// reposition it to read the first and last timestamps, parsed to milliseconds by
		// TimeUtil.string2Long.
		if (cursor.moveToFirst()) {//获取第一条记录
		
			result[2] = (int) (TimeUtil.string2Long(cursor.getString(2)) / 1000 / 60);
			if (cursor.moveToLast()) {//获取最后一条记录
				int lastTimestamp = (int) (TimeUtil.string2Long(cursor.getString(2)) / 1000 / 60);
				result[2] = lastTimestamp - result[2];
			} else {
				result[2] = 0;
			}
		}
		
		cursor.close();
		
		return result;
	
	}
	 
	/**
	 * Returns how many rows were deleted for the current user.
	 */
	public static int removeAll() {
		long row_delete = DbHelper.getDb().delete(SPORTINFO_NAME, "  username = ?", new String[] {  App.getUserId_2() });
		return (int) row_delete;
	}

	/**
	 * Deletes the first removeIndex entries of the list by their timestamps; removeIndex must not
	 * exceed the list size or get throws.
	 */
	public static void removeAData(ArrayList<Sport_Info_Struct> delList,
			int removeIndex) {
		for(int d1=0;d1<removeIndex;d1++){
			Sport_Info_Struct delItem = delList.get(d1);
			long row_delete = DbHelper.getDb().delete(SPORTINFO_NAME,
					"username = ? and timestamp = ?",
					new String[] { App.getUserId_2(),delItem.getTimeStamp() });
		}
	}

	/** 删除今天的运动数据 */
	public static  void removeToday() {
		// Both bounds use getFormatDate's default pattern, and the comparison is strict on each
		// side.
		String today = DateTimeUtil.getFormatDate(new Date(System.currentTimeMillis()));
		
		long row_delete = DbHelper.getDb().delete(SPORTINFO_NAME, " username = ? and timestamp>? and timestamp<?",
				new String[] { App.getUserId_2(),today, DateTimeUtil.getFormatDate(DateTimeUtil.getDateBeforeOrAfter(new Date(System.currentTimeMillis()), 1)) });
	}

	/**
	 * Applies the struct's values, including its timestamp, to every row of the struct's day;
	 * returns the number of updated rows.
	 */
	public static  int updateSportData(Sport_Info_Struct sport_struct) {
		ContentValues values = getContentValues_Sport(sport_struct);
		long rid = DbHelper.getDb().update(SPORTINFO_NAME, values, "timestamp>? and timestamp<? and username = ?",
				new String[] { "" + DateTimeUtil.getFormatDate(sport_struct.getTimeStampCalendar().getTime(), "yyyy-MM-dd") , DateTimeUtil.getFormatDate(DateTimeUtil.getDateBeforeOrAfter(sport_struct.getTimeStampCalendar().getTime(), 1)),  App.getUserId_2() });
		return (int) rid;
	}

	public static void updateSportUploadSign2(
			List<Sport_Info_Struct> adaylist) {

		// Each record is flagged on its own; an exception is printed and the loop moves on, so a
		// partial failure leaves some rows still at isupload 0.
		for (Sport_Info_Struct aDate : adaylist) {
			try {
				ContentValues values2 = new ContentValues();
				values2.put("isupload", 1);
				long rid = DbHelper.getDb().update(SPORTINFO_NAME, values2, "timestamp = ? and username = ?",
						new String[] { aDate.getTimeStamp() ,App.getUserId_2()});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

    /**
     * allseconds is always written as 0 and spare is never set; username is always the current
     * user id unless the caller overwrites it.
     */
    private static 	ContentValues getContentValues_Sport(Sport_Info_Struct sport_Info_Struct)
	{
		ContentValues values = new ContentValues();
		values.put("type", sport_Info_Struct.getSport_type());
		values.put("timestamp", sport_Info_Struct.getTimeStamp());
		values.put("steps", sport_Info_Struct.getSteps());
		values.put("calories", sport_Info_Struct.getCalories());
		values.put("distance", sport_Info_Struct.getDistance());
		values.put("sustainmins", sport_Info_Struct.getSustain_mins());
		values.put("allseconds", 0);
		values.put("isupload", sport_Info_Struct.getIsUpload());
		values.put("username", App.getUserId_2());
		return values;
	}
	
	
	
	/**打包list成一个json数组*/
	public static JSONArray getJson(List<Sport_Info_Struct> allData_list) throws JSONException{
		// The timestamp is sent under the key "startTime"; isupload is not included.
		JSONArray jsonArray = new JSONArray();
		for (Sport_Info_Struct sport_Info_Struct : allData_list) {
			JSONObject jsObj = new JSONObject();
			jsObj.put("type", sport_Info_Struct.getSport_type());
			jsObj.put("startTime", sport_Info_Struct.getTimeStamp());
			jsObj.put("steps", sport_Info_Struct.getSteps());
			jsObj.put("calories", sport_Info_Struct.getCalories());
			jsObj.put("distance", sport_Info_Struct.getDistance());
			jsObj.put("sustain_mins", sport_Info_Struct.getSustain_mins());
			jsonArray.put(jsObj);
		}
		return jsonArray;
	}
}

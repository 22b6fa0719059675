/*
 * Stores raw sleep measurement records in the sourcesleepdata table for the current
 * App.getUserId_2() user, one row per (userid, startSecs) pair. addSleep writes a record through
 * getContentValues_Sleep. The readers map rows back through cursorToSourceSleep and return them
 * newest first by startSecs. getSleepInfoByDate narrows the read to a 16:00-to-16:00 window and
 * compares startSecs as text.
 */
package com.cymetro.wankasportwristlet.sql.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymetro.common.util.DateTimeUtil;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.Wanka_WristSleepRaw;
import com.cymetro.wankasportwristlet.sql.DbHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SourceSleepDBManager {
	public static String SLEEPINFO_NAME = "sourcesleepdata ";
	/**
	 * The primary key (userid, startSecs) allows one record per start time per user. startSecs is
	 * text, so ordering and range filters compare it as a string, while timeMili holds the integer
	 * time.
	 */
	public static String CREATE_TABLE_SQL = "create table if not exists "
			+ SLEEPINFO_NAME 
			+"( userid varchar(50) not null, "
			+"timeMili integer,startSecs varchar(20), "
            + "stepsTotalNum integer, walkTimes integer, walkOnceMaxSteps integer, "
            + "slopeTotalNum integer,slopeOnceMaxNum integer,noMotionTotalNum integer,"
            + "xAxisSameTotalNum integer,xAxisSameOnceMaxNum integer,xAxisSameAvgData integer,"
            + "devStatus integer,reserveChars integer, PRIMARY KEY ( userid, startSecs))";

	/**
	 * Plain insert with no existence check. A record whose (userid, startSecs) pair already exists
	 * is rejected and -1 is returned. Otherwise the new row id is returned, narrowed to int.
	 */
	public static int addSleep(Wanka_WristSleepRaw sleep_Info_Struct) {
        ContentValues values = getContentValues_Sleep(sleep_Info_Struct);
        SQLiteDatabase database = DbHelper.getDb();
        long rowid = database.insert(SLEEPINFO_NAME, null, values);
        return (int) rowid;
    }
    /**
     * Maps every table column from the record, except that userid is always the current
     * App.getUserId_2() user rather than a value taken from the record.
     */
    private static ContentValues getContentValues_Sleep(
            Wanka_WristSleepRaw sleep_Info_Struct) {
        ContentValues values = new ContentValues();
        values.put("userid", App.getUserId_2());
        values.put("startSecs",sleep_Info_Struct.getStartSecsStr());
        values.put("timeMili",sleep_Info_Struct.getTimeMili());
        values.put("stepsTotalNum", sleep_Info_Struct.getStepsTotalNum());
        values.put("walkTimes", sleep_Info_Struct.getWalkTimes());
        values.put("walkOnceMaxSteps",sleep_Info_Struct.getWalkOnceMaxSteps());
        values.put("slopeTotalNum", sleep_Info_Struct.getSlopeTotalNum());
        values.put("slopeOnceMaxNum", sleep_Info_Struct.getSlopeOnceMaxNum());
        values.put("noMotionTotalNum",sleep_Info_Struct.getNoMotionTotalNum());
        values.put("xAxisSameTotalNum",sleep_Info_Struct.getxAxisSameTotalNum());
        values.put("xAxisSameOnceMaxNum",sleep_Info_Struct.getxAxisSameOnceMaxNum());
        values.put("xAxisSameAvgData",sleep_Info_Struct.getxAxisSameAvgData());
        values.put("devStatus",sleep_Info_Struct.getDevStatus());
        values.put("reserveChars",sleep_Info_Struct.getReserveChars());
        return values;
    }
    /**
     * 获得前一日16:00到当日16:00之间的数据
     * @param dateStr 当日的日期
     * @return 前一日16点 到 当日16点 的数据集合, 按开始时间倒序
     */
    public static List<Wanka_WristSleepRaw> getSleepInfoByDate(String dateStr) {
        List<Wanka_WristSleepRaw> list = new ArrayList<Wanka_WristSleepRaw>();
        Date date = DateTimeUtil.getFormatDate(dateStr);
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(date);
        // Both bounds use DateTimeUtil's default date pattern followed by 16:00:00. The text
        // comparison against startSecs orders by time only if startSecs is stored in that same
        // layout.
        String todayStr = DateTimeUtil.getFormatDate(todayCal.getTime());
        todayStr = todayStr + " 16:00:00";

        Calendar yesterCal = Calendar.getInstance();
        yesterCal.setTime(date);
        yesterCal.add(Calendar.DATE,-1);
        String yesterStr = DateTimeUtil.getFormatDate(yesterCal.getTime());
        yesterStr = yesterStr + " 16:00:00";
        SQLiteDatabase database = DbHelper.getDb();
        // The lower bound is inclusive and the upper bound strict, so a record starting exactly at
        // 16:00:00 belongs to the window that begins at that time.
        Cursor cursor = database.rawQuery("select * from sourcesleepdata where userid = ? and startSecs < ? and startSecs >=?  Order By startSecs Desc",
                new String[]{App.getUserId_2(),todayStr,yesterStr});
        while (cursor.moveToNext()) {
            list.add(cursorToSourceSleep(cursor));
        }
        cursor.close();
        return list;
    }
    /**
     * @return 当前用户所有的Source 的 Sleep 记录
     */
	public static List<Wanka_WristSleepRaw> getAllSourceSleepInfo() {
		List<Wanka_WristSleepRaw> list = new ArrayList<Wanka_WristSleepRaw>();
		SQLiteDatabase database = DbHelper.getDb();
		Cursor cursor = database.rawQuery(
				"select * from sourcesleepdata where userid = ? Order By startSecs Desc",
				new String[]{App.getUserId_2()});
		while (cursor.moveToNext()) {
			list.add(cursorToSourceSleep(cursor));
		}
		cursor.close();

		return list;
	}

    /**
     * 删除当前用户在源数据表中的所有数据
     */
    public static int removeAll() {
        // Returns the number of rows deleted; rows belonging to other user ids are left in place.
        long rowid = DbHelper.getDb().delete(SLEEPINFO_NAME,
                " userid = ?", new String[]{App.getUserId_2()});
        return (int) rowid;
    }

	/**
	 * Rebuilds a record from every column, including userid. Each value is looked up by column
	 * name through getColumnIndex, which works because the callers select all columns with "select
	 * *".
	 */
	private static Wanka_WristSleepRaw cursorToSourceSleep(Cursor cursor) {
        Wanka_WristSleepRaw sleepRaw = new Wanka_WristSleepRaw();
        sleepRaw.setUserId(cursor.getString(cursor
                .getColumnIndex("userid")));
        sleepRaw.setTimeMili(cursor.getLong(cursor
                .getColumnIndex("timeMili")));
        sleepRaw.setStartSecsStr(cursor.getString(cursor
                .getColumnIndex("startSecs")));

        sleepRaw.setStepsTotalNum(cursor.getInt(cursor
                .getColumnIndex("stepsTotalNum")));
        sleepRaw.setWalkTimes(cursor.getInt(cursor
                .getColumnIndex("walkTimes")));
        sleepRaw.setWalkOnceMaxSteps(cursor.getInt(cursor
                .getColumnIndex("walkOnceMaxSteps")));
        sleepRaw.setSlopeTotalNum(cursor.getInt(cursor
                .getColumnIndex("slopeTotalNum")));
        sleepRaw.setSlopeOnceMaxNum(cursor.getInt(cursor
                .getColumnIndex("slopeOnceMaxNum")));
        sleepRaw.setNoMotionTotalNum(cursor.getInt(cursor
                .getColumnIndex("noMotionTotalNum")));
        sleepRaw.setxAxisSameTotalNum(cursor.getInt(cursor
                .getColumnIndex("xAxisSameTotalNum")));
        sleepRaw.setxAxisSameOnceMaxNum(cursor.getInt(cursor
                .getColumnIndex("xAxisSameOnceMaxNum")));
        sleepRaw.setxAxisSameAvgData(cursor.getInt(cursor
                .getColumnIndex("xAxisSameAvgData")));
        sleepRaw.setDevStatus(cursor.getInt(cursor
                .getColumnIndex("devStatus")));
        sleepRaw.setReserveChars(cursor.getInt(cursor
                .getColumnIndex("reserveChars")));
        return sleepRaw;
    }
}

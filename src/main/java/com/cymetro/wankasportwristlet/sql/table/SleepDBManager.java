/*
 * Stores and reads per-user sleep records in the sleepinfo table, one row per timestamp text and
 * user, with an isupload flag and an updateTime value. Writers build rows through
 * getContentValues_Sleep, which always stamps the current App.getUserId_2() user, and readers map
 * rows back through cursorToSleepInfo. Most day-level reads and deletes use a window from 16:00:00
 * of the previous day to 16:00:00 of the given day and compare timestamps as text, so they rely on
 * a fixed-width "yyyy-MM-dd HH:mm:ss" layout sorting in time order. getAllNoUploadData lists rows
 * not yet flagged, getJson turns a list into a JSON object, and updateSleepUploadSign2 sets the
 * flag and updateTime on given rows.
 */
package com.cymetro.wankasportwristlet.sql.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cymetro.common.util.DateTimeUtil;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.ADaySleepData;
import com.cymetro.wankasportwristlet.entity.Sleep_Info_Struct;
import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepDBManager {
    public static String SLEEPINFO_NAME = "sleepinfo";
    /**
     * The composite primary key (timestamp, username) allows one row per timestamp per user, so a
     * plain insert of an existing pair is rejected; the two-argument addSleep checks first for
     * that reason. allseconds holds the struct's ReservedChar value, and no method in this class
     * writes or reads spare.
     */
    public static String CREATE_TABLE_SQL = "create table if not exists "
            + SLEEPINFO_NAME

            + "( type integer, timestamp varchar(50), "
            + "updateTime long, "
            + "dayString varchar(50), allseconds double, "
            + "username varchar(50) not null, "
            + "isupload integer,"// 0: not uploaded, 1: uploaded
            + "spare varchar, PRIMARY KEY ( timestamp, username))";

    /**
     * Plain insert with no existence check. It returns the new row id, -1 when SQLite rejects the
     * row (for example a duplicate key), or 0 if building the values or getting the database
     * throws. The long id is narrowed to int.
     */
    public static int addSleep(Sleep_Info_Struct sleep_Info_Struct) {
        long rowid = 0;
        try {
            ContentValues values = getContentValues_Sleep(sleep_Info_Struct);
            SQLiteDatabase database = DbHelper.getDb();
            rowid = database.insert(SLEEPINFO_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) rowid;
    }

    /**
     * Works as an upsert. It looks for a row with the current App.getUserId_2() user and the
     * struct's timestamp, updates that row if one exists and inserts otherwise. The result is the
     * count of updated rows in the first case and the new row id in the second. The username
     * column in values is overwritten with userName after getContentValues_Sleep fills it.
     */
    public static int addSleep(Sleep_Info_Struct sleep_Info_Struct,
                               String userName) {
        long rowid = 0;
        try {
            ContentValues values = getContentValues_Sleep(sleep_Info_Struct);
            values.put("username", userName);
            SQLiteDatabase database = DbHelper.getDb();
            Cursor cursor = database
                    .rawQuery(
                            "select * from sleepinfo where username = ? and  timestamp = ?  ",
                            new String[]{App.getUserId_2(),
                                    sleep_Info_Struct.getTimeStamp()});
            if (cursor.moveToNext()) {// 存在
                rowid = DbHelper.getDb().update(
                        SLEEPINFO_NAME,
                        values,
                        " username = ? and timestamp = ? ",
                        new String[]{App.getUserId_2(),
                                sleep_Info_Struct.getTimeStamp()});
            } else {
                rowid = DbHelper.getDb().insert(SLEEPINFO_NAME, null, values);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) rowid;
    }

    /**
     * Inserts each entry of the day's list in turn, with no existence check and no try/catch.
     * insert returns -1 rather than throwing on a duplicate (timestamp, user) pair, so that entry
     * is skipped and the loop goes on.
     */
    public static void addADaySleep(ADaySleepData aDaySleepData) {
        List<Sleep_Info_Struct> list = aDaySleepData.getAllSleepInfoList();
        for (int i = 0; i < list.size(); i++) {
            Sleep_Info_Struct sleepStruct = list.get(i);
            ContentValues values = getContentValues_Sleep(sleepStruct);
            DbHelper.getDb().insert(SLEEPINFO_NAME, null, values);
        }
    }

    /**
     * Returns the current user's rows whose isupload is 0 or whose updateTime is 0, excluding type
     * 6. Rows with a NULL type still pass because "is not" treats NULL as different from 6. A
     * negative limit adds no cap. Otherwise "limit 0, n" takes the first n rows, so limit 50
     * returns at most 50.
     */
    public static List<Sleep_Info_Struct> getAllNoUploadData(int limit) {
        List<Sleep_Info_Struct> list = new ArrayList<Sleep_Info_Struct>();
        String limitStr;
        if (limit < 0) {
            limitStr = "";
        } else {
            limitStr = " limit 0, " + limit;
        }
        Cursor cursor = DbHelper
                .getDb()
                .rawQuery(
                        "select * from "
                                + SLEEPINFO_NAME
                                + " where (isupload = 0 or updateTime = 0 ) and type is not 6 " +
                                "and username = ?"
                                + limitStr,
                        new String[]{App.getUserId_2()});
        while (cursor.moveToNext()) {
            list.add(cursorToSleepInfo(cursor));
        }
        cursor.close();

        return list;
    }

    /**
     * Splits the millisecond time into year, month and day and calls the byte overload. The year
     * is passed as an offset from 2000, and the month gets +1, so ymd[1] is taken as zero-based (0
     * becomes 1). Both overloads are synchronized on the class.
     */
    public synchronized static ADaySleepData getADaySleepData(long day) {
        int[] ymd = TimeUtil.long2ymd(day);
        return getADaySleepData((byte) (ymd[0] - 2000), (byte) (ymd[1] + 1),
                (byte) ymd[2]);
    }

    /**
     * Collects the current user's rows from 16:00:00 of the previous day through 16:00:00 of the
     * given day, with both ends inclusive, and wraps them in ADaySleepData. With no rows it uses
     * the constructor that takes only the date. The bounds are compared as text against the
     * timestamp column.
     */
    public synchronized static ADaySleepData getADaySleepData(byte year,
                                                              byte mouth, byte day) {
        ArrayList<Sleep_Info_Struct> list = new ArrayList<>();

        Calendar calendar = DateTimeUtil.getCalendarByTime(year, mouth, day);

        String yesterday = DateTimeUtil.getFormatDate(
                DateTimeUtil.getDateBeforeOrAfter(calendar.getTime(), -1),
                "yyyy-MM-dd");
        yesterday = "" + yesterday;
        String yester16oclock = yesterday + " 16:00:00";

        String today = DateTimeUtil.getFormatDate(calendar.getTime(),
                "yyyy-MM-dd");
        today = "" + today;
        // Because both bounds are inclusive, a row at exactly 16:00:00 of a day is returned both
        // for that day and for the following day.
        String today16oclock = today + " 16:00:00";
        SQLiteDatabase database = DbHelper.getDb();
        Cursor cursor = database
                .rawQuery(
                        "select * from sleepinfo where username = ? and  timestamp >=?   and  timestamp <= ?",
                        new String[]{App.getUserId_2(), yester16oclock,
                                today16oclock});
        while (cursor.moveToNext()) {
            list.add(cursorToSleepInfo(cursor));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        ADaySleepData aDaySleepData;
        if (list.size() > 0) {
            aDaySleepData = new ADaySleepData(list, year, mouth, day);

        } else {
            aDaySleepData = new ADaySleepData(year, mouth, day);
        }
        return aDaySleepData;
    }

    /**
     * Maps one row back to a struct. The allseconds column is read as an int and cast to byte into
     * ReservedChar, the column getContentValues_Sleep stores it in, so only the low 8 bits
     * survive. The username and spare columns are not read.
     */
    private static Sleep_Info_Struct cursorToSleepInfo(Cursor cursor) {
        Sleep_Info_Struct sleepInfo = new Sleep_Info_Struct();
        sleepInfo
                .setSleep_type((byte) cursor.getInt(cursor.getColumnIndex("type")));
        sleepInfo.setTimeStamp(cursor.getString(cursor
                .getColumnIndex("timestamp")));
        sleepInfo
                .setIsUpload((byte) cursor.getInt(cursor.getColumnIndex("isupload")));
        sleepInfo.setReservedChar((byte) cursor.getInt(cursor
                .getColumnIndex("allseconds")));
        sleepInfo.setUpdateTime(cursor.getLong(cursor
                .getColumnIndex("updateTime")));
        sleepInfo.setDayString(cursor.getString(cursor
                .getColumnIndex("dayString")));
        return sleepInfo;
    }

    /**
     * Deletes every row of the current user and returns the number of rows deleted.
     */
    public static int removeAll() {
        long rowid = DbHelper.getDb().delete(SLEEPINFO_NAME,
                " username = ?", new String[]{App.getUserId_2()});
        return (int) rowid;
    }

    /**
     * Deletes the current user's rows strictly between 16:00:00 of the day before dateStr and
     * 16:00:00 of dateStr, whatever their upload state. Rows at exactly either 16:00:00 are kept.
     * Both dates use DateTimeUtil's default pattern before the time is appended.
     */
    public static int removeByDate(String dateStr) {
        Date date = DateTimeUtil.getFormatDate(dateStr);
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(date);
        String todayStr = DateTimeUtil.getFormatDate(todayCal.getTime());
        todayStr = todayStr + " 16:00:00";

        Calendar yesterCal = Calendar.getInstance();
        yesterCal.setTime(date);
        yesterCal.add(Calendar.DATE, -1);
        String yesterStr = DateTimeUtil.getFormatDate(yesterCal.getTime());
        yesterStr = yesterStr + " 16:00:00";
        long rowid = DbHelper
                .getDb()
                .delete(SLEEPINFO_NAME,
                        " username = ? and timestamp > ? and timestamp < ?",
                        new String[]{App.getUserId_2(), yesterStr, todayStr});
        return (int) rowid;
    }

    /**
     * Deletes only rows flagged isupload = 1 for the current user. The timestamp must be strictly
     * after 16:00:00 of the day before endDate and strictly before 16:00:00 of startDate. The
     * upper bound comes from startDate and the lower bound from endDate.
     */
    public static int removeByDate(String startDate, String endDate) {
        Date sDate = DateTimeUtil.getFormatDate(startDate);
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(sDate);
        String todayStr = DateTimeUtil.getFormatDate(todayCal.getTime());
        todayStr = todayStr + " 16:00:00";

        Date eDate = DateTimeUtil.getFormatDate(endDate);
        Calendar yesterCal = Calendar.getInstance();
        yesterCal.setTime(eDate);
        yesterCal.add(Calendar.DATE, -1);
        String yesterStr = DateTimeUtil.getFormatDate(yesterCal.getTime());
        yesterStr = yesterStr + " 16:00:00";
        long rowid = DbHelper
                .getDb()
                .delete(SLEEPINFO_NAME,
                        " username = ? and timestamp > ? and timestamp < ? and isupload = ?",
                        new String[]{App.getUserId_2(), yesterStr, todayStr, "1"});
        return (int) rowid;
    }

    /**
     * Formats both millisecond bounds as "yyyy-MM-dd HH:mm:ss" text and returns the largest
     * updateTime among userid's rows in that inclusive range. The aggregate query yields a single
     * row, so the loop reads it once, and the initial 0 is returned only if no row comes back.
     */
    public static long getUpdateTime(long startTime, long endTime, String userid) {
        Date date = new Date();
        date.setTime(startTime);
        String startTimes = DateTimeUtil.getFormatDate(date, "yyyy-MM-dd HH:mm:ss");

        date.setTime(endTime);
        String endTimes = DateTimeUtil.getFormatDate(date, "yyyy-MM-dd HH:mm:ss");

        Cursor cursor = DbHelper
                .getDb()
                .rawQuery(
                        "select max(updateTime) from sleepinfo where username = ? and  timestamp >=?   and  timestamp <= ?",
                        new String[]{userid, startTimes,
                                endTimes});
        long updateTime = 0;
        while (cursor.moveToNext()) {
            updateTime = cursor.getLong(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return updateTime;
    }


    /**
     * Performs the same window deletion as the one-argument removeByDate but only on rows flagged
     * isupload = 1, so rows in that window that are not yet flagged are kept.
     */
    public static int removeOldSleepByDate(String dateStr) {
        Date date = DateTimeUtil.getFormatDate(dateStr);
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(date);
        String todayStr = DateTimeUtil.getFormatDate(todayCal.getTime());
        todayStr = todayStr + " 16:00:00";

        Calendar yesterCal = Calendar.getInstance();
        yesterCal.setTime(date);
        yesterCal.add(Calendar.DATE, -1);
        String yesterStr = DateTimeUtil.getFormatDate(yesterCal.getTime());
        yesterStr = yesterStr + " 16:00:00";
        long rowid = DbHelper
                .getDb()
                .delete(SLEEPINFO_NAME,
                        " username = ? and timestamp > ? and timestamp < ? and isupload = ?",
                        new String[]{App.getUserId_2(), yesterStr, todayStr, "1"});
        return (int) rowid;
    }

    /**
     * Returns every row of the current user and logs each one at error level under the "sleepdb"
     * tag before closing the cursor.
     */
    public static List<Sleep_Info_Struct> getAllSleepInfo() {
        List<Sleep_Info_Struct> list = new ArrayList<Sleep_Info_Struct>();
        SQLiteDatabase database = DbHelper.getDb();
        Cursor cursor = database.rawQuery(
                "select * from sleepinfo where username = ?",
                new String[]{App.getUserId_2()});
        while (cursor.moveToNext()) {
            list.add(cursorToSleepInfo(cursor));
        }
        for (Sleep_Info_Struct ss : list) {
            Log.e("sleepdb", "sss=" + ss.toString());
        }
        cursor.close();

        return list;
    }

    /**
     * Writes all fields from getContentValues_Sleep into rows whose timestamp text is below the
     * struct's day ("yyyy-MM-dd") and above the following day's string. The where clause has no
     * username condition. The number of updated rows is returned.
     */
    public static int updateSleepData(Sleep_Info_Struct sleep_Info_Struct) {
        Calendar calendar = sleep_Info_Struct.getTimeStampCalendar();
        ContentValues values = getContentValues_Sleep(sleep_Info_Struct);
        long rowid = DbHelper
                .getDb()
                .update(SLEEPINFO_NAME,
                        values,
                        "timestamp<? and timestamp>?",
                        new String[]{
                                ""
                                        + DateTimeUtil.getFormatDate(
                                        calendar.getTime(), "yyyy-MM-dd"),
                                ""
                                        + DateTimeUtil.getFormatDate(
                                        DateTimeUtil.getDateBeforeOrAfter(
                                                calendar.getTime(), 1),
                                        "yyyy-MM-dd")});
        return (int) rowid;
    }


    /**
     * Sets isupload to 1 and updateTime to UpdateTime on the current user's row for each entry's
     * timestamp. Each update has its own try/catch, so a failure on one entry is printed and the
     * remaining entries still run. An entry with no matching row changes nothing.
     */
    public static void updateSleepUploadSign2(List<Sleep_Info_Struct> adaylist,
                                              long UpdateTime) {
        for (Sleep_Info_Struct aDate : adaylist) {
            try {
                ContentValues values = new ContentValues();
                values.put("isupload", 1);
                values.put("updateTime", UpdateTime);
                long l = DbHelper.getDb().update(SLEEPINFO_NAME, values,
                        "timestamp = ? and username = ?",
                        new String[]{aDate.getTimeStamp(), App.getUserId_2()});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the column values shared by every writer here. username always comes from
     * App.getUserId_2(), and the struct's ReservedChar goes into allseconds, where
     * cursorToSleepInfo reads it back.
     */
    private static ContentValues getContentValues_Sleep(
            Sleep_Info_Struct sleep_Info_Struct) {
        ContentValues values = new ContentValues();
        values.put("type", sleep_Info_Struct.getSleep_type());
        values.put("timestamp", sleep_Info_Struct.getTimeStamp());
        values.put("allseconds", sleep_Info_Struct.getReservedChar());
        values.put("username", App.getUserId_2());
        values.put("isupload", sleep_Info_Struct.getIsUpload());
        values.put("dayString", sleep_Info_Struct.getDayString());
        values.put("updateTime", sleep_Info_Struct.getUpdateTime());
        return values;
    }

    /**
     * Builds an object with two keys, removeTime and data. data holds one {type, startTime} object
     * per entry, in list order, and removeTime holds one 16:00 window per distinct day. A null
     * dayString is filled in on the entry itself from the first 10 characters of its timestamp,
     * the yyyy-MM-dd part. Days are gathered in a "GxG"-separated string and deduplicated with
     * indexOf, which matches the text anywhere in the string, then split back out in first-seen
     * order.
     */
    public static JSONObject getJson(List<Sleep_Info_Struct> list) throws JSONException {

        JSONArray array = new JSONArray();
        StringBuilder stringBuilder = new StringBuilder();
        for (Sleep_Info_Struct s : list) {
            JSONObject obj = new JSONObject();
            obj.put("type", s.getSleep_type());
            obj.put("startTime", s.getTimeStamp());
            array.put(obj);
            if (s.getDayString() == null) {
                s.setDayString(s.getTimeStamp().substring(0, 10));
            }
            if (stringBuilder.indexOf(s.getDayString()) == -1) {
                stringBuilder.append(s.getDayString() + "GxG");
            }
        }
        String[] days = stringBuilder.toString().split("GxG");
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < days.length; i++) {
            jsonArray.put(getDayTime(days[i]));
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("removeTime", jsonArray);
        jsonObject.put("data", array);
        return jsonObject;
    }

    /**
     * Turns a day string into two millisecond times at 16:00:00 local time. startTime is that
     * day's 16:00 and endTime is the previous day's 16:00, so endTime is normally 86,400,000 ms
     * earlier. MILLISECOND is not reset, so both keep whatever the parsed Date carries. A
     * JSONException is printed, and the partly filled object is returned.
     */
    private static JSONObject getDayTime(String dateStr) {
        Date date = DateTimeUtil.getFormatDate(dateStr);
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(date);
        todayCal.set(Calendar.HOUR_OF_DAY, 16);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);

        Calendar yesterCal = Calendar.getInstance();
        yesterCal.setTime(date);
        yesterCal.add(Calendar.DATE, -1);
        yesterCal.set(Calendar.HOUR_OF_DAY, 16);
        yesterCal.set(Calendar.MINUTE, 0);
        yesterCal.set(Calendar.SECOND, 0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("startTime", todayCal.getTimeInMillis());
            jsonObject.put("endTime", yesterCal.getTimeInMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

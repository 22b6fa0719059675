/*
 * Manages body-fat readings in the weight_info table, where flag 0 marks a reading claimed by one
 * member (user_type plus user_id) and flag 1 marks an unclaimed one. An unclaimed reading can be
 * stored once per candidate member under the same time and weight. claimBodyFat keeps the chosen
 * member's row, marks it claimed and deletes the other rows. Inserting a claimed reading or
 * claiming one also ensures day and month count records through RecordDayCountDao and
 * RecordMonthCountDao. All reads go through cursor2BodyFat, and upload state is tracked in
 * is_upload.
 */
package com.cymetro.wankasportwristlet.sql.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.RecordDayCount;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.RecordDayCountDao;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.RecordMonthCount;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.RecordMonthCountDao;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.SqlUtil;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class BodyFatManager {
    /**
     * Keeps only rows whose user_id is the current account and whose user_type is 0; a row failing
     * either test is deleted.
     */
    public static void deleteAllExceptMyself() {
        getDb().delete("weight_info",
                "user_id != ? or user_type != ?",
                SqlUtil.newString(App.getUserId_2(), 0));
    }

    public static void deleteAll() {
        // A null where clause removes every row, claimed or not.
        getDb().delete("weight_info", null, null);
    }

    /**
     * 插入体脂信息，如果已存在相同时间、重量的已认领体脂，则不会插入
     * 如果已认领， 则，更新日体脂、月体脂
     * 如果未认领，不更新日体脂、月体脂
     *
     * @return true 插入成功
     */
    public static boolean insertBodyFat(BodyFat bf) {
        boolean result = false;

        //查找相同时间、重量的已认领体脂数据
        Cursor c = getDb().rawQuery("select time from weight_info where time = ? and weight = ? and flag = 0",
                SqlUtil.newString(bf.getTime(), bf.getWeight()));
        // The check covers claimed rows only, so the same time and weight can be inserted many
        // times while unclaimed, for example once per candidate member.
        boolean isExist = c.moveToNext();
        c.close();
        // When a claimed duplicate exists, the method returns false and leaves the table
        // unchanged.
        if (!isExist) {
            ContentValues cv = bodyFat2ContentValues(bf);
            // insert returns -1 on failure; "_id" is used only as the null-column hack for empty
            // values.
            if (getDb().insert("weight_info", "_id", cv) != -1) {
                result = true;
            } else {
                L.p("插入体脂信息失败：", bf);
            }
            // This step runs after the insert attempt, whether or not the insert succeeded.
            if (bf.getFlag() == 0) {//已认领
                updateDaycountInfo(bf.getTime(), bf.getUser_type(), bf.getUser_id());
            }
        }
        return result;
    }


    private static ContentValues bodyFat2ContentValues(BodyFat bf) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", bf.user_id);
        cv.put("user_type", bf.user_type);
        cv.put("weight", bf.weight);
        cv.put("fat", bf.fat);
        cv.put("wet", bf.wet);
        cv.put("skeleton", bf.skeleton);
        cv.put("muscle", bf.muscle);
        cv.put("entrails_fat", bf.entrails_fat);
        cv.put("calorie", bf.calorie);
        cv.put("bmi", bf.bmi);
        cv.put("time", bf.time);
        cv.put("is_upload", bf.is_upload);
        cv.put("flag", bf.flag);
        return cv;
    }

    /**
     * Ensures that one day record and one month record exist for the member, each derived from
     * time by TimeUtil. Existing records are left as they are, so repeated calls add nothing.
     */
    private static void updateDaycountInfo(long time, int user_type, int user_id) {
        RecordDayCount dayCount = new RecordDayCount(user_id, user_type, TimeUtil.long2DateNoHMS(time).getTime(), 0);
        RecordMonthCount monthCount = new RecordMonthCount(
                user_id, user_type, TimeUtil.long2DateNoDHMS(time).getTime(), 0);
        RecordMonthCountDao rmcDao = new RecordMonthCountDao();
        RecordDayCountDao rdcDao = new RecordDayCountDao();
        if (!(rdcDao.isRecordExists(dayCount))) {
            rdcDao.add(dayCount);
        }
        if (!rmcDao.isRecordExists(monthCount)) {
            rmcDao.add(monthCount);
        }
    }

    /**
     * 获取此用户的当日已认领的所有体脂
     */
    public static List<BodyFat> queryBodyFatTodayByMember(int user_type, int user_id) {
        List<BodyFat> bodyFats = new ArrayList<>();
        long start = TimeUtil.getNowDateNoHMS().getTime();
        // The window is [start, start + 86,400,000 ms), so a reading stamped exactly at the end
        // belongs to the next day; results come oldest first.
        long end = start + 24 * 60 * 60 * 1000;
        Cursor c = getDb().query("weight_info", null,
                "time >= ? and time < ? and flag = 0 and user_type = ? and user_id = ?",
                SqlUtil.newString(start, end, user_type, user_id),
                null, null, "time");
        while (c.moveToNext()) {
            bodyFats.add(cursor2BodyFat(c));
        }
        c.close();
        return bodyFats;
    }

    /**
     * 获取未认领的单个体脂
     */
    public static List<BodyFat> queryUnclaimedBodyFatByTime(long time, double weight) {
        List<BodyFat> bodyFats = new ArrayList<>();
        // Returns every candidate-member row stored for one unclaimed reading, newest first.
        Cursor c = getDb().query("weight_info", null,
                "flag = ? and time = ? and weight = ?",
                SqlUtil.newString(1, time, weight), null, null, "time desc");
        while (c.moveToNext()) {
            bodyFats.add(cursor2BodyFat(c));
        }
        c.close();
        return bodyFats;
    }

    /**
     * 获取未认领的体脂个数
     */
    public static int queryUnclaimedNum() {
        int num = 0;
        // Counts distinct times among unclaimed rows, so a reading stored for three members counts
        // once: rows at T, T, T and T2 give 2.
        Cursor c = getDb().rawQuery("select count(time) from (select time from weight_info where flag = 1 group by time)",
                SqlUtil.newString());
        if (c.moveToNext()) {
            num = c.getInt(0);
        }
        c.close();
        return num;
    }

    /**
     * 删除未认领的体脂
     */
    public static int deleteUnclaimedBodyFatBeforeTime(long time) {
        // Deletes only unclaimed rows that are strictly earlier than time, and returns the number
        // deleted.
        return getDb().delete("weight_info", "time < ? and flag = ?",
                SqlUtil.newString(time, 1));
    }

    /**
     * 删除指定时间、重量的体脂
     */
    public static int deleteUnclaimedBodyFatByTimeWeight(long time, double weight) {
        // Matches on time and weight alone, so claimed rows with that reading are deleted as well.
        return getDb().delete("weight_info", "time = ? and weight = ?",
                SqlUtil.newString(time, weight));
    }

    /**
     * 获取未认领的所有体脂
     */
    public static List<BodyFat> queryUnclaimedBodyFatAll() {
        List<BodyFat> bodyFats = new ArrayList<>();
        Cursor c = getDb().query("weight_info", null,
                "flag = ?",
                new String[]{1 + ""}, null, null, "time desc");
        while (c.moveToNext()) {
            bodyFats.add(cursor2BodyFat(c));
        }
        c.close();
        return bodyFats;
    }

    /**
     * 认领体脂
     */
    public static BodyFat claimBodyFat(long time, double weight, int user_type, int user_id) {
        // The update, the deletion and the count records commit together. On an exception, the
        // error is printed, setTransactionSuccessful is skipped, and endTransaction rolls all
        // three back.
        getDb().beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("flag", 0);
            // Turns the chosen member's row for this reading into a claimed one; if the member has
            // no such row, nothing is updated.
            getDb().update("weight_info", values,
                    "time = ? and weight = ? and user_type = ? and user_id = ?",
                    SqlUtil.newString(time, weight, user_type, user_id));

            //删除同一时间、重量下其他成员的体脂
            getDb().delete("weight_info",
                    "time = ? and weight = ? and (user_type != ? or user_id != ?)",
                    SqlUtil.newString(time, weight, user_type, user_id));


            updateDaycountInfo(time, user_type, user_id);
            getDb().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getDb().endTransaction();
        }

        BodyFat bodyFat = null;
        // Runs after the transaction ends and ignores flag, so after a rollback it returns the
        // still-unclaimed row; the result is null only when the member has no row for this
        // reading.
        Cursor cursor = getDb().query(
                "weight_info", null,
                "time = ? and weight = ? and user_type = ? and user_id = ?",
                SqlUtil.newString(time, weight, user_type, user_id), null, null, null);
        if (cursor.moveToNext()) {
            bodyFat = cursor2BodyFat(cursor);
        }
        cursor.close();
        return bodyFat;
    }

    private static BodyFat cursor2BodyFat(Cursor cur) {
        BodyFat bf = new BodyFat();
        // Every column is read by name, so the cursor must come from a query that selects all
        // columns.
        bf._id = cur.getInt(cur.getColumnIndex("_id"));
        bf.user_id = cur.getInt(cur.getColumnIndex("user_id"));
        bf.user_type = cur.getInt(cur.getColumnIndex("user_type"));
        bf.weight = cur.getDouble(cur.getColumnIndex("weight"));
        bf.fat = cur.getDouble(cur.getColumnIndex("fat"));
        bf.wet = cur.getDouble(cur.getColumnIndex("wet"));
        bf.skeleton = cur.getDouble(cur.getColumnIndex("skeleton"));
        bf.muscle = cur.getDouble(cur.getColumnIndex("muscle"));
        bf.entrails_fat = cur.getDouble(cur.getColumnIndex("entrails_fat"));
        bf.calorie = cur.getDouble(cur.getColumnIndex("calorie"));
        bf.bmi = cur.getDouble(cur.getColumnIndex("bmi"));
        bf.time = cur.getLong(cur.getColumnIndex("time"));
        bf.is_upload = cur.getInt(cur.getColumnIndex("is_upload"));
        bf.flag = cur.getInt(cur.getColumnIndex("flag"));
        return bf;
    }

    public static ArrayList<BodyFat> queryNoUploadBodyFat() {
        ArrayList<BodyFat> bfList = new ArrayList<>();
        // Returns claimed rows that are not yet uploaded; unclaimed readings are never returned
        // here.
        Cursor cur = getDb().query("weight_info", null,
                "flag = ? and is_upload = ?",
                SqlUtil.newString(0, 0), null, null, null);
        while (cur.moveToNext()) {
            BodyFat bf = cursor2BodyFat(cur);
            bfList.add(bf);
        }
        cur.close();
        return bfList;
    }

    public static void updateUploadBodyFat(List<BodyFat> list) {
        // Issues one update per item by _id without a transaction, so a failure partway leaves the
        // earlier items already marked.
        ContentValues values = new ContentValues();
        values.put("is_upload", 1);
        for (BodyFat bodyFat : list) {
            getDb().update("weight_info", values, "_id = ?", SqlUtil.newString(bodyFat.get_id()));
        }
    }

    /**
     * Returns 0 on success and 1 if SimpleDbUtil.updateInAll throws; the exception itself is
     * discarded.
     */
    public static int updateUploadBodyFat(ArrayList<Integer> values) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_upload", 1);
            SimpleDbUtil.updateInAll("weight_info", cv, values);
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public static BodyFat getLastBodyFat(int user_type, int user_id) {
        BodyFat bodyFat = null;
        // "limit 0, 1" means offset 0 and one row, so with the descending order this gives the
        // member's latest claimed reading, or null if there is none.
        Cursor cursor = getDb().rawQuery(
                "select * from weight_info"
                        + " where user_type = ?"
                        + " and user_id = ?"
                        + " and flag = 0"
                        + " order by time desc"
                        + " limit 0, 1",
                SqlUtil.newString(user_type, user_id));
        if (cursor.moveToNext()) {
            bodyFat = cursor2BodyFat(cursor);
        }
        cursor.close();
        return bodyFat;
    }


    public static SQLiteDatabase getDb() {
        return DbHelper.getDb();
    }

    /**
     * Removes the member's rows whatever their flag or upload state.
     */
    public static void deleteBodyFatByTypeId(int user_type, int user_id) {
        getDb().delete("weight_info", "user_type = ? and user_id = ?", SqlUtil.newString(user_type, user_id));
    }
}

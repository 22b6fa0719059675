/*
 * Stores monthly summaries in the month_count_info table, keyed by user_id, user_type and time.
 * generateMonthCount takes the current member's uncounted rows and averages the RecordWeight
 * readings in each row's month through countMonthRecord. It then writes the averages back with
 * updateMonthCount. generateMonthData reads the current member's rows up to now in time order and
 * inserts unsaved placeholder rows for months that have no row. findRecordsNotCount,
 * findAllRecords and generateMonthData take the member from MemberManager.getCurMember().
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordMonthCountDao {
	/**
	 * Shared DbHelper instance; wDao supplies the individual readings that are averaged per month.
	 */
	private DbHelper helper = DbHelper.getInstance();
	private RecordWeightDao wDao = new RecordWeightDao();
	/**
	 * Inserts a row with every column and performs no duplicate check; isRecordExists tells
	 * whether a row with the same user, type and time already exists.
	 */
	public void add(RecordMonthCount record) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("user_id", record.getUser_id());
			values.put("user_type", record.getUser_type());
			values.put("time", record.getTime());
			values.put("is_count", record.getIs_count());
			values.put("average_bmi", record.getAverage_bmi());
			values.put("average_calorie", record.getAverage_calorie());
			values.put("average_entrails_fat", record.getAverage_entrails_fat());
			values.put("average_fat", record.getAverage_fat());
			values.put("average_muscle", record.getAverage_muscle());
			values.put("average_skeleton", record.getAverage_skeleton());
			values.put("average_weight", record.getAverage_weight());
			values.put("average_wet", record.getAverage_wet());
			db.insert("month_count_info", "_id", values);
		}
	}
	/**
	 * Removes the rows of all users and returns how many were deleted.
	 */
	public int deleteRecords() {
		SQLiteDatabase database = helper.getReadableDatabase();
		int itemNum = database.delete("month_count_info", null, null);
		return itemNum;
	}
	/**
	 * Arguments arrive as type, then user_id, but are bound in the selection's order: user_id,
	 * then user_type.
	 */
	public int deleteRecords(int type, int user_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int num = db.delete("month_count_info", "user_id=? and user_type=? ", 
				new String[]{String.valueOf(user_id), String.valueOf(type)});
		return num;
	}
	/**
	 * Returns the current member's rows with is_count 0, meaning months that generateMonthCount
	 * has not yet finalized.
	 */
	public List<RecordMonthCount> findRecordsNotCount() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<RecordMonthCount> records = new ArrayList<RecordMonthCount>();
		Cursor cursor = null;
		if (db.isOpen()) {
			cursor = db.query("month_count_info", null, 
					"is_count=? and user_id=? and user_type=?", 
					new String[]{"0", String.valueOf(MemberManager.getCurMember().getMemberId()),
					String.valueOf(MemberManager.getCurMember().getType())}, 
					null, null, null);
			while (cursor.moveToNext()) {
				records.add(generateFromCursor(cursor));
			}
			cursor.close();
		}
		return records;
	}
	
	/**
	 * Skips rows dated after now and sorts by time ascending; generateMonthData relies on this
	 * order to fill gaps.
	 */
	public List<RecordMonthCount> findAllRecords() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<RecordMonthCount> records = new ArrayList<RecordMonthCount>();
		Cursor cursor = null;
		if (db.isOpen()) {
			cursor = db.query("month_count_info", null,
					"user_id=? and user_type=? and time<=?", 
					new String[] {String.valueOf(MemberManager.getCurMember().getMemberId()),
					String.valueOf(MemberManager.getCurMember().getType()),
					String.valueOf(System.currentTimeMillis())}, 
					null, null, "time asc");
			while (cursor.moveToNext()) {
				records.add(generateFromCursor(cursor));
			}
			cursor.close();
		}
		return records;
	}
	
	/**
	 * Matches on user, time and type, the same key that updateMonthCount uses.
	 */
	public boolean isRecordExists(RecordMonthCount record) {
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query("month_count_info", null,
					"user_id=? and time=? and user_type=?",
					new String[]{String.valueOf(record.getUser_id()),String.valueOf(record.getTime()),
					String.valueOf(record.getUser_type())},
					null, null, null);
			
			if (cursor.moveToNext()) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}
	
	/**
	 * Maps one cursor row by column name; _id is not read.
	 */
	private RecordMonthCount generateFromCursor(Cursor cursor) {
		RecordMonthCount record = new RecordMonthCount();
		record.setIs_count(cursor.getInt(cursor.getColumnIndex("is_count")));
		record.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
		record.setUser_type(cursor.getInt(cursor.getColumnIndex("user_type")));
		record.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		record.setAverage_bmi(cursor.getDouble(cursor.getColumnIndex("average_bmi")));
		record.setAverage_calorie(cursor.getDouble(cursor.getColumnIndex("average_calorie")));
		record.setAverage_entrails_fat(cursor.getDouble(cursor.getColumnIndex("average_entrails_fat")));
		record.setAverage_fat(cursor.getDouble(cursor.getColumnIndex("average_fat")));
		record.setAverage_muscle(cursor.getDouble(cursor.getColumnIndex("average_muscle")));
		record.setAverage_skeleton(cursor.getDouble(cursor.getColumnIndex("average_skeleton")));
		record.setAverage_weight(cursor.getDouble(cursor.getColumnIndex("average_weight")));
		record.setAverage_wet(cursor.getDouble(cursor.getColumnIndex("average_wet")));
		return record;
	}
	/**
	 * 生成月统计数据
	 */
	public void generateMonthCount() {
		// A row of a month before this one is averaged over a full month, dayOfMonth
		// days long, and marked counted so it is not processed again. Otherwise it is averaged up
		// to now and stays uncounted. For example, a 30-day month spans 30 × 86400000 =
		// 2,592,000,000 ms.
		List<RecordMonthCount> records = findRecordsNotCount();
		for(RecordMonthCount record : records) {
			long curentMs = System.currentTimeMillis();
			long dayNum = RecordUtils.dayOfMonth(record.getTime());
			if(TimeUtil.getNowDateNoDHMS().getTime() > record.getTime()) {
				long time = record.getTime();
				curentMs = record.getTime() + 86400000L * dayNum;
				countMonthRecord(record, time, curentMs, true);
			} else {
				countMonthRecord(record, record.getTime(), curentMs, false);
			}
		}
	}
	/**
	 * A zero counts as missing: it adds nothing to the sum and is left out of the divisor.
	 * Example: weights 60, 0 and 62 give 122 / (3 − 1) = 61. Each field is counted separately, so
	 * one reading can count toward weight yet be skipped for fat.
	 */
	private void countMonthRecord(RecordMonthCount record, long startTime, long endTime, boolean isSave) {
		double weight = 0.0;
		double calorie = 0.0;
		double skeleton = 0.0;
		double fat = 0.0;
		double wet = 0.0;
		double muscle = 0.0;
		double entrails_fat = 0.0;
		double bmi = 0.0;
		Log.i("month","start="+startTime+"  "+"end="+endTime);
		// Readings come from wDao for the span from startTime to endTime chosen by the caller.
		List<RecordWeight> wRecords = wDao.RecordsInTime(startTime, endTime);
		Log.i("month","size="+wRecords.size());
		int recordSize = wRecords.size();
		int weightNotCount = 0;
		int calorieNotCount = 0;
		int skeletonNotCount = 0;
		int fatNotCount = 0;
		int wetNotCount = 0;
		int muscleNotCount = 0;
		int eFatNotCount = 0;
		int bmiNotCount = 0;
		for(RecordWeight wRecord : wRecords) {
			if(wRecord.getWeight() == 0.0 ) {
				weightNotCount ++;
			}
			if(wRecord.getCalorie() == 0.0) {
				calorieNotCount ++;
			}
			if(wRecord.getSkeleton() == 0.0) {
				skeletonNotCount ++;
			}
			if(wRecord.getFat() == 0.0) {
				fatNotCount ++;
			}
			if(wRecord.getWet() == 0.0) {
				wetNotCount ++;
			}
			if(wRecord.getMuscle() == 0.0) {
				muscleNotCount ++;
			}
			if(wRecord.getEntrails_fat() == 0.0) {
				eFatNotCount ++;
			}
			if(wRecord.getBmi() == 0.0) {
				bmiNotCount ++;
			}
			weight += wRecord.getWeight();
			calorie += wRecord.getCalorie();
			skeleton += wRecord.getSkeleton();
			fat += wRecord.getFat();
			wet += wRecord.getWet();
			muscle += wRecord.getMuscle();
			entrails_fat += wRecord.getEntrails_fat();
			bmi += wRecord.getBmi();
		}
		
		record.setAverage_bmi(bmi / (recordSize - bmiNotCount) );
		record.setAverage_calorie(calorie / (recordSize - calorieNotCount) );
		record.setAverage_entrails_fat(entrails_fat / (recordSize - eFatNotCount));
		record.setAverage_fat(fat / (recordSize - fatNotCount));
		record.setAverage_muscle(muscle / (recordSize - muscleNotCount));
		record.setAverage_skeleton(skeleton / (recordSize - skeletonNotCount));
		record.setAverage_weight(weight / (recordSize - weightNotCount));
		record.setAverage_wet(wet / (recordSize - wetNotCount));
		// isSave marks the month as finalized; a month still running stays at 0, so the next run
		// averages it again.
		if(isSave) {
			record.setIs_count(1);
		}
		
		else
			record.setIs_count(0);
		updateMonthCount(record);
	}
	/**
	 * Updates only the averages and is_count; the key columns select the row and are left
	 * unchanged.
	 */
	private void updateMonthCount(RecordMonthCount record) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("average_bmi", record.getAverage_bmi());
			values.put("average_calorie", record.getAverage_calorie());
			values.put("average_entrails_fat", record.getAverage_entrails_fat());
			values.put("average_fat", record.getAverage_fat());
			values.put("average_muscle", record.getAverage_muscle());
			values.put("average_skeleton", record.getAverage_skeleton());
			values.put("average_weight", record.getAverage_weight());
			values.put("average_wet", record.getAverage_wet());
			values.put("is_count", record.getIs_count());
			db.update("month_count_info", values, "user_id=? and time=? and user_type=?", 
					new String[]{ String.valueOf(record.getUser_id()), String.valueOf(record.getTime()),
					String.valueOf(record.getUser_type())});
		}
	}
	
	/**
	 * 月统计记录，缺少的月份补空记录
	 * @return
	 */
	public List<RecordMonthCount> generateMonthData() {
		List<RecordMonthCount> records = findAllRecords();
		List<RecordMonthCount> monthRecords = new ArrayList<RecordMonthCount>();
		long curTime = 0;
		long lastTime = 0;
		// When there are no rows, or the latest is of a month before this one, an unsaved
		// placeholder for this month with is_count 0 is appended. This way the list always ends at
		// the current month.
		if(records.size() == 0 || records.get(records.size() -1).getTime() < TimeUtil.getNowDateNoDHMS().getTime()) {
			records.add(new RecordMonthCount(MemberManager.getCurMember().getMemberId(), 
					MemberManager.getCurMember().getType(), TimeUtil.getNowDateNoDHMS().getTime(), 0));
		}
		// lastTime holds the previous row's time and is 0 before the first row, so no gap is
		// filled ahead of the first row.
		for(RecordMonthCount record : records) {
			curTime = record.getTime();
			int dayOfMonth = RecordUtils.dayOfMonth(lastTime);
			if(lastTime != 0 && curTime > dayOfMonth * 86400000L) {
				addEmptyRecord(curTime, lastTime, monthRecords);
			}
			monthRecords.add(record);
			lastTime = curTime;
		}
		return monthRecords;
	}
	/**
	 * num is the number of whole months strictly between the two rows. Example: lastTime in
	 * January and curTime in April give disOfMonth 3, so num is 2 and placeholders are added for
	 * February and March. Each step adds the length of the previous month, so a step from the
	 * first day of a 31-day month lands on the first day of the next month. Adjacent or equal
	 * months give num 0 or less, and nothing is added.
	 */
	private void addEmptyRecord(long curTime,long lastTime, List<RecordMonthCount> records) {
		int num = RecordUtils.disOfMonth(lastTime, curTime) - 1 ;
		long newTime = 0;
		for (int i = 1; i <= num; i++) {
			newTime = lastTime + RecordUtils.dayOfMonth(lastTime) * 86400000L;
			records.add(new RecordMonthCount(MemberManager.getCurMember().getMemberId(), 
					MemberManager.getCurMember().getType(), newTime, 0));
			lastTime = newTime;
		}
	}
}

/*
 * Stores and reads one summary row per user per day in the day_count_info table, keyed by user id,
 * user type and a start-of-day time stamp. generateCount fills in rows not yet marked counted by
 * averaging the weight records that RecordWeightDao returns for each row's time window. Rows for
 * past days are marked counted; today's row stays uncounted, so a later call recomputes it.
 * generateDayData builds a list for the current member with one entry per day, adding zero-valued
 * placeholders for missing days and for today. Methods without a user argument read the member id
 * and type from MemberManager.getCurMember().
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordDayCountDao {
	private DbHelper helper;
	private RecordWeightDao wDao;

	public RecordDayCountDao() {
		super();
		// The database helper is a shared singleton, and wDao supplies the raw weight records that
		// countDayRecord averages.
		helper = DbHelper.getInstance();
		wDao = new RecordWeightDao();
	}

	/**
	 * 插入记录
	 *
	 * @param t
	 */
	public void add(RecordDayCount t) {

		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put("user_id", t.getUser_id());
			cv.put("user_type",t.getUser_type());
			cv.put("time", t.getTime());
			cv.put("is_count", t.getIs_count());
			cv.put("average_bmi", t.getAverage_bmi());
			cv.put("average_calorie", t.getAverage_calorie());
			cv.put("average_entrails_fat",
					t.getAverage_entrails_fat());
			cv.put("average_fat", t.getAverage_fat());
			cv.put("average_muscle", t.getAverage_muscle());
			cv.put("average_skeleton", t.getAverage_skeleton());
			cv.put("average_weight", t.getAverage_weight());
			cv.put("average_wet", t.getAverage_wet());
			db.insert("day_count_info", "_id", cv);
		}
	}

	/**
	 * dr 的 time 为记录的时间，这个时间具体到某天，且为当天的凌晨
	 *
	 * @param dr
	 * @return 是否已存在该用户当天的记录
	 */
	public boolean isRecordExists(RecordDayCount dr) {
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// A row matches only when user id, time and user type are all equal, so time must be
			// the exact same millisecond value that was stored.
			Cursor cr = db.query("day_count_info", null,
					"user_id=? and "
							+ "time=? and "
							+ "user_type=?", new String[] {
							String.valueOf(dr.getUser_id()),
							String.valueOf(dr.getTime()),
							String.valueOf(dr.getUser_type()) }, null, null,
					null);
			if (cr.moveToNext()) {
				cr.close();
				return true;
			}
			cr.close();
		}
		return false;
	}

	public List<RecordDayCount> findRecordsNotCount() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<RecordDayCount> results = new ArrayList<RecordDayCount>();
		if (db.isOpen()) {
			// An is_count of 0 selects rows still waiting for a final average, including today's
			// row.
			Cursor cr = db.query("day_count_info", null,
					"is_count=? and "
							+ "user_id=? and "
							+ "user_type=?", new String[] {
							"0",
							String.valueOf(MemberManager.getCurMember()
									.getMemberId()),
							String.valueOf(MemberManager.getCurMember().getType()) },
					null, null, null);
			while (cr.moveToNext()) {
				results.add(generateFromCursor(cr));
			}
			cr.close();
		}
		return results;
	}

	public int deleteRecords(){
		// No where clause, so rows of every user and type are removed; the return value is the
		// number of deleted rows.
		SQLiteDatabase db = helper.getReadableDatabase();
		// 删除全部每日记录
		int num = db.delete("day_count_info", null, null);
		return num;
	}

	/**
	 * 根据用户类型和用户id删除数据
	 * @param type
	 * @param user_id
	 * @return
	 */
	public int deleteRecords(int type,int user_id){
		SQLiteDatabase db = helper.getWritableDatabase();
		int num = db.delete("day_count_info",
				"user_id=? and user_type=?",
				new String[]{String.valueOf(user_id),String.valueOf(type)});
		return num;
	}

	public List<RecordDayCount> findAllRecords() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<RecordDayCount> results = new ArrayList<RecordDayCount>();
		if (db.isOpen()) {
			// The time<=now bound leaves out future-dated rows, and the ascending order is what
			// the gap filling in generateDayData relies on.
			Cursor cr = db.query("day_count_info", null,
					"user_id=? and "
							+ "user_type=? and "
							+ "time<=?", new String[] {
							String.valueOf(MemberManager.getCurMember()
									.getMemberId()),
							String.valueOf(MemberManager.getCurMember().getType()),
							String.valueOf(System.currentTimeMillis()) }, null,
					null, "time asc");
			while (cr.moveToNext()) {
				results.add(generateFromCursor(cr));
			}
			cr.close();
		}
		return results;
	}

	private RecordDayCount generateFromCursor(Cursor cr) {
		RecordDayCount dr = new RecordDayCount();
		// Columns are looked up by name, so the table's column order does not matter here.
		dr.setIs_count(cr.getInt(cr.getColumnIndex("is_count")));
		dr.setUser_id(cr.getInt(cr.getColumnIndex("user_id")));
		dr.setUser_type(cr.getInt(cr.getColumnIndex("user_type")));
		dr.setTime(cr.getLong(cr.getColumnIndex("time")));
		dr.setAverage_bmi(cr.getDouble(cr
				.getColumnIndex("average_bmi")));
		dr.setAverage_calorie(cr.getDouble(cr
				.getColumnIndex("average_calorie")));
		dr.setAverage_entrails_fat(cr.getDouble(cr
				.getColumnIndex("average_entrails_fat")));
		dr.setAverage_fat(cr.getDouble(cr
				.getColumnIndex("average_fat")));
		dr.setAverage_muscle(cr.getDouble(cr
				.getColumnIndex("average_muscle")));
		dr.setAverage_skeleton(cr.getDouble(cr
				.getColumnIndex("average_skeleton")));
		dr.setAverage_weight(cr.getDouble(cr
				.getColumnIndex("average_weight")));
		dr.setAverage_wet(cr.getDouble(cr
				.getColumnIndex("average_wet")));
		return dr;
	}

	public RecordDayCount findRecord(Date time) {
		RecordDayCount d = null;
		// The query compares time for exact equality, so the Date must carry the same start-of-day
		// millisecond value as the stored row, or null is returned.
		String timeValue = String.valueOf(time.getTime());
		SQLiteDatabase db = helper.getReadableDatabase();

		if (db.isOpen()) {
			// Matches on time for the current member and type. Returns the first match, or null.
			Cursor cr = db.query("day_count_info", null,
					"time=? and "
							+ "user_id=? and "
							+ "user_type=?",
					new String[] { timeValue,
							String.valueOf(MemberManager.getCurMember()
									.getMemberId()),
							String.valueOf(MemberManager.getCurMember().getType()) },
					null, null, null, null);
			if (cr.moveToNext()) {
				d = generateFromCursor(cr);
			}
			cr.close();
		}

		return d;
	}

	public void generateCount() {
		List<RecordDayCount> records = findRecordsNotCount();
		long endTime = 0, startTime = 0;

		for (RecordDayCount r : records) {
			long curentMS = System.currentTimeMillis();
			// A record dated before today's midnight covers a full day of 86400000 ms and is saved
			// as counted. For example, yesterday's midnight t gives the window t to t+86400000.
			// Today's record uses a window from its time up to now and stays uncounted.
			if (TimeUtil.getNowDateNoHMS().getTime() > r.getTime()) {
				startTime = r.getTime();
				endTime = r.getTime() + 86400000;
				countDayRecord(r, startTime, endTime, true);
			} else {
				countDayRecord(r, r.getTime(), curentMS, false);
			}
		}
	}

	/**
	 * 统计每日记录，取时间段内各项非零值的平均值
	 *
	 * @param r
	 * @param startTime
	 * @param endTime
	 * @param isSave 为 true 时标记为已统计
	 */
	private void countDayRecord(RecordDayCount r, long startTime, long endTime,
			boolean isSave) {

		// A zero reading is treated as missing: it adds nothing to the sum and is left out of the
		// divisor. For example, weights 60, 0 and 62 give a sum of 122 over 2 readings, an average
		// of 61.
		double weight = 0, calorie = 0, skeleton = 0, fat = 0, wet = 0, muscle = 0, entrails_fat = 0, bmi = 0;
		List<RecordWeight> wRecords = wDao.RecordsInTime(
				startTime, endTime);
		int recordSize = wRecords.size();
		int weightNotCount = 0, calorieNotCount = 0, skeletonNotCount = 0, fatNotCount = 0, wetNotCount = 0,
				muscleNotCount = 0, eFatNotCount = 0, bmiNotCount = 0;
		for (RecordWeight wRecord : wRecords) {
			if (wRecord.getWeight() == 0) {
				weightNotCount++;
			}
			if (wRecord.getCalorie() == 0) {
				calorieNotCount++;
			}
			if (wRecord.getSkeleton() == 0) {
				skeletonNotCount++;
			}
			if (wRecord.getFat() == 0) {
				fatNotCount++;
			}
			if (wRecord.getWet() == 0) {
				wetNotCount++;
			}
			if (wRecord.getMuscle() == 0) {
				muscleNotCount++;
			}
			if (wRecord.getEntrails_fat() == 0) {
				eFatNotCount++;
			}
			if (wRecord.getBmi() == 0) {
				bmiNotCount++;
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
		r.setAverage_bmi(bmi / (recordSize - bmiNotCount));
		r.setAverage_calorie(calorie / (recordSize - calorieNotCount));
		r.setAverage_entrails_fat(entrails_fat / (recordSize - eFatNotCount));
		r.setAverage_fat(fat / (recordSize - fatNotCount));
		r.setAverage_muscle(muscle / (recordSize - muscleNotCount));
		r.setAverage_skeleton(skeleton / (recordSize - skeletonNotCount));
		r.setAverage_weight(weight / (recordSize - weightNotCount));
		r.setAverage_wet(wet / (recordSize - wetNotCount));

		// Only a counted row drops out of findRecordsNotCount, so today's row keeps being
		// recalculated on each generateCount call.
		if (isSave) {
			r.setIs_count(1);
		} else {
			r.setIs_count(0);
		}
		// The result is written with an update, not an insert, so the row must already exist.
		updateDayCount(r);
	}

	/**
	 * 更新每日记录
	 *
	 * @param r
	 */
	public void updateDayCount(RecordDayCount r) {
		SQLiteDatabase db = helper.getWritableDatabase();

		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put("average_bmi", r.getAverage_bmi());
			cv.put("average_calorie", r.getAverage_calorie());
			cv.put("average_entrails_fat",
					r.getAverage_entrails_fat());
			cv.put("average_fat", r.getAverage_fat());
			cv.put("average_muscle", r.getAverage_muscle());
			cv.put("average_skeleton", r.getAverage_skeleton());
			cv.put("average_weight", r.getAverage_weight());
			cv.put("average_wet", r.getAverage_wet());
			cv.put("is_count", r.getIs_count());
			// Rows are matched on user id, time and user type; if none match, nothing is written.
			db.update(
					"day_count_info",
					cv,
					"user_id=? and "
							+ "time=? and "
							+ "user_type=?",
					new String[] { String.valueOf(r.getUser_id()),
							String.valueOf(r.getTime()), String.valueOf(r.getUser_type()) });
		}
	}

	/**
	 * Builds an in-memory record for the current member at the given time with all numeric fields
	 * zero; it is not stored.
	 */
	public RecordDayCount generateRecordDayCount(long time) {
		RecordDayCount record = new RecordDayCount(MemberManager.getCurMember()
				.getMemberId(), time, 0, 0, 0, 0, 0, 0, 0, 0, 0,MemberManager.getCurMember().getType());
		return record;
	}

	public List<RecordDayCount> generateDayData() {
		List<RecordDayCount> records = findAllRecords();
		List<RecordDayCount> dayRecords = new ArrayList<RecordDayCount>();
		long lastTime = 0, curTime = 0;

		// findAllRecords excludes times after now, so today's row, if present, is last; otherwise
		// a placeholder for today's midnight is appended.
		if (records.size() == 0
				|| records.get(records.size() - 1).getTime() < TimeUtil
				.getNowDateNoHMS().getTime()) {
			records.add(generateRecordDayCount(TimeUtil.getNowDateNoHMS()
					.getTime()));
		}

		for (RecordDayCount r : records) {
			curTime = r.getTime();
			// Because records are in ascending time order, a step of more than one day between
			// neighbours marks missing days.
			if (lastTime != 0 && (curTime - lastTime) > 86400000) {
				addEmptyRecord(curTime, lastTime, dayRecords);
			}
			dayRecords.add(r);
			lastTime = curTime;
		}
		return dayRecords;
	}

	private void addEmptyRecord(long curTime, long lastTime,
			List<RecordDayCount> dayRecords) {

		// Counts the whole days strictly between the two times. For example, lastTime at day 1 and
		// curTime at day 4 differ by 3 days, giving num = 2, so placeholders for day 2 and day 3
		// are added before the day 4 record.
		long num = (curTime - lastTime) / 86400000 - 1;
		long newTime = 0;
		for (long i = 1; i <= num; i++) {
			newTime = lastTime + 86400000 * (i);
			dayRecords.add(generateRecordDayCount(newTime));
		}
	}
}

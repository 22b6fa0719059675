/*
 * Writes and reads RecordWeight rows in the weight_info table through the DbHelper singleton. add
 * inserts one reading tagged with the current member's type and flag 0. RecordsInTime reads back
 * the current member's rows in a time window and turns each one into a RecordWeight through
 * generateFromCursor. deleteRecords empties the table.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;

import java.util.ArrayList;
import java.util.List;

public class RecordWeightDao {
	private DbHelper helper;
	public RecordWeightDao() {
		helper = DbHelper.getInstance();
	}
	public void add(RecordWeight wRecord) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// When the database is not open nothing is written and no error is reported.
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("bmi", wRecord.getBmi());
			values.put("calorie", wRecord.getCalorie());
			values.put("entrails_fat", wRecord.getEntrails_fat());
			values.put("fat", wRecord.getFat());
			values.put("muscle", wRecord.getMuscle());
			values.put("skeleton", wRecord.getSkeleton());
			values.put("time", wRecord.getTime());
			// user_id comes from the record itself, while RecordsInTime matches the current
			// member's getMemberId(), so the two must agree for the row to be read back.
			values.put("user_id", wRecord.getUser_id());
			// With no current member user_type stays NULL, and the user_type=? test in
			// RecordsInTime never matches NULL, so that row is never returned.
			if (MemberManager.getCurMember() != null) {
				values.put("user_type", String.valueOf(MemberManager.getCurMember().getType()));
			}
			values.put("weight", wRecord.getWeight());
			values.put("wet", wRecord.getWet());
			// flag 0 is the only value RecordsInTime accepts, so new rows show up in its results
			// at once.
			values.put("flag", 0);
			db.insert("weight_info", "_id", values);
		}
	}
	public List<RecordWeight> RecordsInTime(long startTime, long endTime) {
		List<RecordWeight> wRecords = new ArrayList<RecordWeight>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// The range is half-open, time >= startTime and < endTime, so back-to-back windows
			// never share a row. Only the current member's claimed rows (flag 0) are returned, and
			// getCurMember() must be non-null here.
			Cursor cursor = db.query("weight_info", null, "time" +">=? and " +"time " +"<? and user_id=? and user_type=? and flag=0"
                    , new String[]{String.valueOf(startTime), String.valueOf(endTime), String.valueOf(MemberManager.getCurMember().getMemberId()), String.valueOf(MemberManager.getCurMember().getType())}, null, null, null);
			// No orderBy is given, so rows come in whatever order SQLite returns them; a closed
			// database or no matching rows gives an empty list.
			while (cursor.moveToNext()) {
				wRecords.add(generateFromCursor(cursor));
			}
			cursor.close();
		}
		return wRecords;
		
	}
	/**
	 * The cursor must already be on a row; user_type and flag are not read back.
	 */
	public RecordWeight generateFromCursor(Cursor cursor) {
		RecordWeight wRecord = new RecordWeight();
		wRecord.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
		wRecord.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		wRecord.setBmi(cursor.getDouble(cursor.getColumnIndex("bmi")));
		wRecord.setCalorie(cursor.getDouble(cursor.getColumnIndex("calorie")));
		wRecord.setEntrails_fat(cursor.getDouble(cursor.getColumnIndex("entrails_fat")));
		wRecord.setFat(cursor.getDouble(cursor.getColumnIndex("fat")));
		wRecord.setMuscle(cursor.getDouble(cursor.getColumnIndex("muscle")));
		wRecord.setSkeleton(cursor.getDouble(cursor.getColumnIndex("skeleton")));
		wRecord.setWeight(cursor.getDouble(cursor.getColumnIndex("weight")));
		wRecord.setWet(cursor.getDouble(cursor.getColumnIndex("wet")));
		return wRecord;
	}

	public int deleteRecords() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// A null where clause removes rows for all members and flags.
		int itemNum = db.delete("weight_info", null, null);
		return itemNum;
	}
	
}

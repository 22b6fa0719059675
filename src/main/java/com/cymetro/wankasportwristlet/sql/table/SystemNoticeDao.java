/*
 * Keeps system notice messages in the systemNotice table keyed by message id, and scopes most
 * reads and bulk updates to rows whose username equals App.getUserId_2(). save counts rows with
 * the message id first and then updates or inserts, so saving the same id twice overwrites every
 * column instead of adding a row. toContentValues and c2b map SystemNoticeMessage to and from the
 * twelve columns in CREATE_TABLE_SQL and must stay in step with it. Read state lives in isRead:
 * updateAllMsgReadStatusOk sets it to 1 and getUnReadNum counts rows still at 0.
 */
package com.cymetro.wankasportwristlet.sql.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.SystemNoticeMessage;
import com.cymetro.wankasportwristlet.sql.DbHelper;

import java.util.ArrayList;

public class SystemNoticeDao {

	public static final String TABLE_NAME = "systemNotice";

	public static final String MSGID = "msgid";
	public static final String CONTENT = "content";
	public static final String CONTENT_DISPLAY = "contentDisplay";
	public static final String CREATE_NICKNAME = "createNickname";
	public static final String CREATE_TIME = "createTime";
	public static final String CREATE_USERNAME = "createUsername";
	public static final String ISREAD = "isRead";
	public static final String TITLE = "title";
	public static final String TYPE = "type";
	public static final String UID = "uid";
	public static final String USERNAME = "username";
	public static final String SPARE = "spare";

	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME
			+ "("
			+ MSGID
			+ " String primary key,"
			+ CONTENT
			+ " varchar(200),"
			+ CONTENT_DISPLAY
			+ " varchar(200),"
			+ CREATE_NICKNAME
			+ " varchar(50),"
			+ CREATE_TIME
			+ " varchar(50),"
			+ CREATE_USERNAME
			+ " varchar(50),"
			+ ISREAD
			+ " integer,"
			+ TITLE
			+ " varchar(50),"
			+ TYPE
			+ " integer,"
			+ UID
			+ " varchar(100),"
			+ USERNAME
			+ " varchar(50),"
			+ SPARE
			+ " varchar(50)"
			+ ")";

	public static String obtainLastTime() {
		String timeString = null;
		Cursor cursor = DbHelper.getDb().rawQuery(
				"select Max(" + CREATE_TIME + ") from " + TABLE_NAME
						+ " where " + USERNAME + " = ?", new String[] { App.getUserId_2() });

		if (cursor.moveToFirst()) {
			timeString = cursor.getString(0);
		}
		cursor.close();

		return "";
	}

	/**
	 * The argument is matched against msgid. A null argument returns false without running a
	 * query.
	 */
	public static boolean isExsit(String userId) {
		int num = 0;
		if (userId != null) {
			Cursor cursor = DbHelper.getDb().rawQuery(
					"select count(*) from " + TABLE_NAME + " where " + MSGID
							+ "=?", new String[] { userId });
			if (cursor.moveToFirst()) {
				num = cursor.getInt(0);
			}
			cursor.close();
		}
		return num != 0;
	}

	/**
	 * Each message is saved on its own; since save prints and swallows errors, a failing item does
	 * not stop the loop.
	 */
	public static void saveAll(ArrayList<SystemNoticeMessage> sysmsgList) {
		for (SystemNoticeMessage sysmsg : sysmsgList) {
			save(sysmsg);
		}
	}

	/**
	 * Sets isRead to 1 on every row of the current user; the row count is discarded.
	 */
	public static void updateAllMsgReadStatusOk() {
		ContentValues values = new ContentValues();
		values.put(ISREAD, 1);
		long rn = DbHelper.getDb().update(TABLE_NAME, values,
				USERNAME + " = ?", new String[] { App.getUserId_2() });
	}

	/**
	 * A null message is ignored. The existence check and the write are two separate statements,
	 * and any exception is printed rather than rethrown, so callers cannot see a failure.
	 */
	public static void save(SystemNoticeMessage sysmsg) {
		try {
			if (sysmsg != null) {
				if (isExsit(sysmsg.getMsgId())) {
					update(sysmsg);
				} else {
					insert(sysmsg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void insert(SystemNoticeMessage sysmsg) {
		ContentValues values = toContentValues(sysmsg);
		// Android's insert returns -1 on failure instead of throwing, and that result is dropped
		// here.
		DbHelper.getDb().insert(TABLE_NAME, null, values);
	}

	/**
	 * Writes read into the spare column of every type 1 row whose createUsername matches the
	 * message's creator. There is no username condition, so rows of every user are changed; the
	 * changed-row count is logged.
	 */
	public static void updateRepeateMessageStatus(SystemNoticeMessage sysmsg,
			String read) {
		ContentValues values = new ContentValues();
		values.put(SPARE, read);
		long rowid = DbHelper
				.getDb()
				.update(TABLE_NAME,
						values,
						" type = 1 and "
								+ CREATE_USERNAME
								+ " = ?",
						new String[] { sysmsg.getCreateUserName() });
		Log.d("rd62", "rowid = " + rowid);
	}

	/**
	 * Overwrites all twelve columns of the row with this msgid; null fields in sysmsg are written
	 * as NULL. Returns the number of rows changed.
	 */
	public static long update(SystemNoticeMessage sysmsg) {
		ContentValues values = toContentValues(sysmsg);
		String[] emialStrings = new String[] { sysmsg.getMsgId() };
		return DbHelper.getDb().update(TABLE_NAME, values, MSGID + "=?",
				emialStrings);
	}

	/**
	 * Returns every row of the current user; with no ORDER BY, the order is whatever SQLite
	 * yields.
	 */
	public static ArrayList<SystemNoticeMessage> getAll() {
		ArrayList<SystemNoticeMessage> sysmsgsmsgList = new ArrayList<SystemNoticeMessage>();
		Cursor cursor = DbHelper.getDb().rawQuery(
				"select * from " + TABLE_NAME + " where " + USERNAME
						+ " = ?", new String[] { App.getUserId_2() });
		while (cursor.moveToNext()) {
			SystemNoticeMessage sysmsg = c2b(cursor);
			sysmsgsmsgList.add(sysmsg);
		}
		cursor.close();
		return sysmsgsmsgList;
	}

	public static int getAllNum() {
		int num = 0;
		Cursor cursor = DbHelper.getDb().rawQuery(
				"select count(*) from "
						+ TABLE_NAME
						+ " where "
						+ SystemNoticeDao.USERNAME
						+ " = ? ",
				new String[] { App.getUserId_2() });
		if (cursor.moveToNext()) {
			num = cursor.getInt(0);
		}
		cursor.close();

		return num;
	}

	/**
	 * "0" is bound as text, but isRead is declared integer, so SQLite converts it and compares
	 * with the number 0. Rows whose isRead is NULL are not counted.
	 */
	public static int getUnReadNum() {
		int count = 0;
		Cursor cursor = DbHelper
				.getDb()
				.rawQuery(
						"select count(*) from " + TABLE_NAME
								+ " where "
								+ SystemNoticeDao.USERNAME
								+ " = ? and " + ISREAD + " = ?",
						new String[] { App.getUserId_2(),
								"0" });
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}

	/**
	 * The argument is matched against msgid. Returns null when no row matches; otherwise only the
	 * first row is read, and since msgid is the primary key there is only one.
	 */
	public static SystemNoticeMessage get(String userid) {
		SystemNoticeMessage sysmsg = null;
		Cursor cursor = DbHelper.getDb().rawQuery(
				"select * from " + TABLE_NAME + " where " + MSGID
						+ "=?", new String[] { userid });
		if (cursor.moveToFirst()) {
			sysmsg = c2b(cursor);
		}
		cursor.close();
		return sysmsg;
	}

	/**
	 * Deletes by msgid; an id with no row deletes nothing, and exceptions are printed.
	 */
	public static void deleteByID(String userid) {
		try {
			DbHelper.getDb().delete(TABLE_NAME, MSGID + "=?",
					new String[] { userid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static ContentValues toContentValues(SystemNoticeMessage sysmsg) {
		ContentValues values = new ContentValues();

		values.put(MSGID, sysmsg.getMsgId());
		values.put(CONTENT, sysmsg.getContent());
		values.put(CONTENT_DISPLAY, sysmsg.getContentDisplay());
		values.put(CREATE_TIME, sysmsg.getCreateTime());
		values.put(CREATE_NICKNAME, sysmsg.getCreateNickname());
		values.put(CREATE_USERNAME, sysmsg.getCreateUserName());
		values.put(ISREAD, sysmsg.getIsRead());
		values.put(TITLE, sysmsg.getTitle());
		values.put(TYPE, sysmsg.getType());
		values.put(UID, sysmsg.getUid());
		values.put(USERNAME, sysmsg.getUsername());
		values.put(SPARE, sysmsg.getSpare());

		return values;
	}

	/**
	 * Uses getColumnIndex, so the cursor must contain all twelve columns, as the select * queries
	 * here do.
	 */
	public static SystemNoticeMessage c2b(Cursor cursor) {
		SystemNoticeMessage sysmsg = new SystemNoticeMessage();

		sysmsg.setMsgId(cursor.getString(cursor.getColumnIndex(MSGID)));
		sysmsg.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
		sysmsg.setContentDisplay(cursor.getString(cursor
				.getColumnIndex(CONTENT_DISPLAY)));
		sysmsg.setCreateNickname(cursor.getString(cursor
				.getColumnIndex(CREATE_NICKNAME)));
		sysmsg.setCreateTime(cursor.getString(cursor
				.getColumnIndex(CREATE_TIME)));
		sysmsg.setCreateUserName(cursor.getString(cursor
				.getColumnIndex(CREATE_USERNAME)));
		sysmsg.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
		sysmsg.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
		sysmsg.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
		sysmsg.setUid(cursor.getString(cursor.getColumnIndex(UID)));
		sysmsg.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
		sysmsg.setSpare(cursor.getString(cursor.getColumnIndex(SPARE)));

		return sysmsg;
	}

}

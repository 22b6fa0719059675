/*
 * Caches circle activities in a local SQLite table keyed by the signed-in account plus the
 * activity uid, so the same activity can be stored separately for several accounts. b2c and c2b
 * convert between ActivityForCircle and rows. Every write stamps the account from
 * App.getUserId_2(), and every read, delete and count update filters on it, so changing account
 * changes what these queries see. Reads build each object through c2b, which also asks ChatMsgDao
 * for an unread count.
 */
package com.cymetro.wankasportwristlet.sql.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.util.L;

import java.util.ArrayList;
import java.util.List;

public class ActivityForCircleDao {
    public static final String TABLE_NAME = "activityforcicle";

    public static final String USER_ID = "userId";//此活动对应的用户id
    public static final String UID = "uid";
    public static final String GROUPID = "groupId";
    /**
     * Holds the entity's own userId field; the owning account goes in USER_ID instead.
     */
    public static final String CREATE_USER_ID = "createUserId";
    public static final String CREATETIME = "createTime";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String STARTTIME = "startTime";
    public static final String ENDTIME = "endTime";
    public static final String ICON = "icon";
    public static final String PLACE = "place";
    public static final String STATUS = "status";
    public static final String ISHOT = "isHot";
    public static final String USERCOUNT = "userCount";
    public static final String UPDATETIME = "updateTime";
    public static final String ROLE = "role";

    //创建表的sql
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
            + USER_ID + " TEXT,"
            + UID + " TEXT,"
            + GROUPID + " varchar(25),"
            + CREATE_USER_ID + " varchar(25),"
            + CREATETIME + " varchar(25),"
            + TITLE + " varchar(25),"
            + CONTENT + " text,"
            + STARTTIME + " varchar(25),"
            + ENDTIME + " varchar(25),"
            + ICON + " varchar(50),"
            + PLACE + " varchar(50),"
            + STATUS + " integer,"
            + ISHOT + " varchar(5),"
            + USERCOUNT + " integer,"
            + UPDATETIME + " varchar(25),"
            + ROLE + " integer, "
            + "PRIMARY KEY ( " + USER_ID + ", " + UID + "))";

    //保存一个圈子活动
    public static void saveActivity(ActivityForCircle ac) {
        // replace removes any row with the same (userId, uid) key before inserting, so saving
        // again overwrites instead of duplicating; USER_ID is passed only as the null-column hack
        // for empty values.
        DbHelper.getDb().replace(TABLE_NAME, USER_ID, b2c(ac));
    }

    //保存全部的圈子活动
    public static void saveActivitys(List<ActivityForCircle> acs) {
        // Each item is a separate replace with no surrounding transaction; a null list throws.
        for (ActivityForCircle ac : acs)
            saveActivity(ac);
    }

    //根据uid删除本账号下的一个圈子活动
    public static long deleteActivityById(String id) {
        // Returns the number of rows removed, which is 0 when this uid is not cached for the
        // current account.
        long result = DbHelper.getDb().delete(TABLE_NAME, UID + " = ? and " + USER_ID + " = ?", new String[]{id, App.getUserId_2()});
        return result;
    }

    /**
     * @param id
     * @return 本账号下id对应的圈子活动，未找到时返回null
     */
    public static ActivityForCircle getActivityById(String id) {
        ActivityForCircle result = null;
        Cursor c = DbHelper.getDb().rawQuery("select * from " + TABLE_NAME + " where " + UID + " = ? and " + USER_ID + " = ?", new String[]{id, App.getUserId_2()});
        // At most one row can match, because uid and userId form the primary key.
        if (c.moveToNext()) {

            result = c2b(c);
        }
        c.close();
        return result;
    }

    //返回指定圈子的圈子活动
    public static List<ActivityForCircle> getActivityListByCircleId(String circleId) {
        // Returns an empty list, never null, when the circle has no cached activities for this
        // account.
        Cursor c = DbHelper.getDb().rawQuery("select * from " + TABLE_NAME + " where " + GROUPID + " = ? " + " and " + USER_ID + " = ?", new String[]{circleId, App.getUserId_2()});
        List<ActivityForCircle> result = new ArrayList<ActivityForCircle>();
        while (c.moveToNext())
            result.add(c2b(c));
        c.close();
        return result;
    }

    //从数据库中取出 本用户的一个活动
    public static ActivityForCircle getMyActivityById(String activityId) {
        ActivityForCircle ac = null;
        // Same lookup as getActivityById plus a role filter: only a row whose role is 1, 2 or 3 is
        // returned, otherwise null.
        Cursor c = DbHelper.getDb().rawQuery("select * from " + TABLE_NAME + " where " + USER_ID + " = ?" + " and " + UID + " = ?"
                        + " and " + ROLE + " in (?,?,?)",
                new String[]{App.getUserId_2(), activityId, "1", "2", "3"});
        if (c.moveToNext()) {
            ac = c2b(c);
        }
        c.close();
        return ac;
    }

    //从数据库中取出 本用户的所有活动
    public static ArrayList<ActivityForCircle> getMyActivityList() {
        Cursor c = DbHelper.getDb().rawQuery("select * from " + TABLE_NAME + " where " + USER_ID + " = ?"
                        + " and " + ROLE + " in (?,?,?)",
                new String[]{App.getUserId_2(), "1", "2", "3"});
        ArrayList<ActivityForCircle> activityForCircles = new ArrayList<>();
        while (c.moveToNext()) {
            activityForCircles.add(c2b(c));
        }
        c.close();
        return activityForCircles;
    }

    //从数据库的cursor中还原出 圈子活动
    public static ActivityForCircle c2b(Cursor c) {
        // Needs a cursor from select *, since every column is read by name and getColumnIndex
        // gives -1 for a missing one.
        ActivityForCircle ac = new ActivityForCircle();
        ac.setUid(c.getString(c.getColumnIndex(UID)));
        ac.setGroupId(c.getString(c.getColumnIndex(GROUPID)));
        // The creator column fills the entity's userId; the owning account in USER_ID is not read
        // back.
        ac.setUserId(c.getString(c.getColumnIndex(CREATE_USER_ID)));
        ac.setCreateTime(c.getString(c.getColumnIndex(CREATETIME)));
        ac.setTitle(c.getString(c.getColumnIndex(TITLE)));
        ac.setContent(c.getString(c.getColumnIndex(CONTENT)));
        ac.setStartTime(c.getString(c.getColumnIndex(STARTTIME)));
        ac.setEndTime(c.getString(c.getColumnIndex(ENDTIME)));
        ac.setIcon(c.getString(c.getColumnIndex(ICON)));
        ac.setPlace(c.getString(c.getColumnIndex(PLACE)));
        ac.setStatus(c.getInt(c.getColumnIndex(STATUS)));
        ac.setIsHot(c.getString(c.getColumnIndex(ISHOT)));
        ac.setUserCount(c.getInt(c.getColumnIndex(USERCOUNT)));
        ac.setUpdateTime(c.getString(c.getColumnIndex(UPDATETIME)));
        ac.setRole(c.getInt(c.getColumnIndex(ROLE)));
        // Runs one extra ChatMsgDao query per row, keyed by the activity uid, so reading n
        // activities issues n further queries.
        int unRead = ChatMsgDao.getCountOfNoReadMsgByGroupId(ac.getUid());
        ac.setUnreadNum(unRead);
        return ac;
    }

    //圈子活动转化为cv
    public static ContentValues b2c(ActivityForCircle ac) {
        ContentValues cv = new ContentValues();
        // The owner is always the current account, whatever the entity holds.
        cv.put(USER_ID, App.getUserId_2());
        cv.put(UID, ac.getUid());
        cv.put(GROUPID, ac.getGroupId());
        cv.put(CREATE_USER_ID, ac.getUserId());
        cv.put(CREATETIME, ac.getCreateTime());
        cv.put(TITLE, ac.getTitle());
        cv.put(CONTENT, ac.getContent());
        cv.put(STARTTIME, ac.getStartTime());
        cv.put(ENDTIME, ac.getEndTime());
        cv.put(ICON, ac.getIcon());
        cv.put(PLACE, ac.getPlace());
        cv.put(STATUS, ac.getStatus());
        cv.put(ISHOT, ac.getIsHot());
        cv.put(USERCOUNT, ac.getUserCount());
        cv.put(UPDATETIME, ac.getUpdateTime());
        cv.put(ROLE, ac.getRole());
        return cv;
    }

    //把表的内容全部删掉
    public static void deleteAll() {
        // Clears the rows of every account, not only the current one.
        DbHelper.getDb().delete(TABLE_NAME, null, new String[0]);
    }


    /**
     * Adds personNum (negative to decrease) to the cached count: a stored 5 with personNum -1
     * becomes 4. It reads and then writes in two separate statements, and does nothing when the
     * row is not cached.
     */
    public static void updateUserCount(int personNum, String uid) {
        String sql = "select " + USERCOUNT + " from " + TABLE_NAME + " where " + UID + " = ? and " + USER_ID + " = ?";
        Cursor ac = DbHelper.getDb().rawQuery(sql, new String[]{uid, App.getUserId_2()});
        if (ac.moveToNext()) {
            // Column 0 is userCount, the only column selected.
            int result = ac.getInt(0) + personNum;
            DbHelper.getDb().execSQL("update " + TABLE_NAME + " set " + USERCOUNT + " = ? "
                            + "where " + UID + " = ? and " + USER_ID + " = ?",
                    new String[]{String.valueOf(result), uid, App.getUserId_2()});
            L.p(uid, "人数改变：" + result);
        }
        ac.close();
    }

}

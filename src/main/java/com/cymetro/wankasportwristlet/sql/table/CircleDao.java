package com.cymetro.wankasportwristlet.sql.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Circle rows are keyed by groupid alone. Some lookups filter on the current user and others do
 * not, as noted on each method.
 */
public class CircleDao {

    public static final String TABLE_NAME = "circle";
    public static final String GROUPID = "groupid";
    public static final String USERID = "userid";
    public static final String GROUPNAME = "groupName";
    public static final String GROUPOWNER = "groupOwner";
    public static final String CREATETIME = "createtime";
    public static final String GROUPSLOGAN = "groupSlogan";
    public static final String USERCOUNT = "userCount";
    public static final String GROUPTYPE = "groupType";
    public static final String GROUPICON = "groupIcon";
    public static final String GROUPCLASSIFY = "groupClassify";
    public static final String GROUPLABEL = "groupLabel";
    public static final String GROUPPLACE = "groupPlace";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String ISHOT = "isHot";
    public static final String UPDATETIME = "updateTime";

    /**
     * "String" is not a type name SQLite recognises, so groupid gets NUMERIC affinity: an id made
     * only of digits is stored as an integer and read back as its decimal text. For example "007"
     * comes back as "7".
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ( "
            + GROUPID + " String PRIMARY KEY,"
            + USERID + " varchar(25),"
            + GROUPNAME + " varchar(25),"
            + GROUPOWNER + " varchar(25),"
            + CREATETIME + " varchar(25),"
            + GROUPSLOGAN + " text,"
            + USERCOUNT + " integer,"
            + GROUPTYPE + " integer,"
            + GROUPICON + " varchar(50),"
            + GROUPCLASSIFY + " varchar(20),"
            + GROUPLABEL + " varchar(20),"
            + GROUPPLACE + " varchar(50),"
            + LAT + " REAL,"
            + LNG + " REAL,"
            + ISHOT + " varchar(10),"
            + UPDATETIME + " varchar(25)"
            + ")";

    /*******************************************************************************************
     * @param circle
     * @return 1 已保存，0 未保存
     * @description :保存圈子数据判断groupid是否存在，存在更新，不存在插入
     *******************************************************************************************/
    public static long saveCircle(Circle circle) {
        // The result is 1 whenever a save was attempted, not whether the row was written; it is 0
        // only for a null circle or a null groupid.
        long rst = 0;
        if (circle != null && circle.getGroupid() != null) {
            if (belongThisCircle(circle.getGroupid())) {
                updateCircle(circle);
            } else {
                insertCircle(circle);
            }
            rst = 1;
        }
        return rst;
    }

    /**
     * @param :circleId
     * @return boolean
     * @description :判断当前用户下groupid是否在数据库中存在
     */
    public static boolean isExsit(String circleId) {
        if (circleId != null) {
            boolean isAdd = false;
            // Scoped to the current user, so a row held by another user with the same groupid
            // reads as absent.
            Cursor cur = DbHelper.getDb().rawQuery("select count(*) from " + TABLE_NAME + " where " + GROUPID + "=? and " + USERID + " =?", new String[]{circleId, App.getUserId_2()});
            int count = 0;
            if (cur.moveToFirst()) {
                count = cur.getInt(0);
            }
            cur.close();
            isAdd = (count != 0);
            return isAdd;
        }
        return false;
    }

    /*******************************************************************************************
     * @param circle
     * @return
     * @description 插入圈子
     *******************************************************************************************/
    public static long insertCircle(Circle circle) {
        ContentValues cv = b2c(circle);
        // Returns the new rowid, or -1 if SQLite rejects the row.
        return DbHelper.getDb().insert(TABLE_NAME, null, cv);

    }

    /**
     * @param :circle
     * @return :the number of rows affected
     * @description :不做null检查
     */
    public static int updateCircle(Circle circle) {
        ContentValues values = b2c(circle);
        // Matches on groupid only. Because it is the primary key, at most one row is hit, and b2c
        // reassigns its userid to the current user.
        String where = GROUPID + "=?";
        String[] whereArgs = new String[]{circle.getGroupid()};
        int circlenum = DbHelper.getDb().update(TABLE_NAME, values, where, whereArgs);
        return circlenum;
    }

    /*******************************************************************************************
     * @param :
     * @return Void
     * @description : 批量新增圈子
     *******************************************************************************************/
    public static void saveCircles(List<Circle> listCircles) {
        // Each failure is swallowed so that one bad circle does not stop the rest from being
        // saved; a null list still throws.
        for (Circle circle : listCircles) {
            try {
                saveCircle(circle);
            } catch (Exception e) {

            }
        }
    }

    /**
     * @param :isHot 未使用
     * @return:圈子的汇总
     * @description : 当前用户的所有圈子
     */
    public static ArrayList<Circle> obtainAllCircle(int isHot) {

        // The isHot argument plays no part in the query.
        Cursor cc = DbHelper.getDb().rawQuery("select * from " + TABLE_NAME + " where " + "userid" + " = ?", new String[]{App.getUserId_2()});
        ArrayList<Circle> circles = new ArrayList<Circle>();
        while (cc.moveToNext()) {
            circles.add(c2b(cc));
        }
        cc.close();
        return circles;

    }

    /*******************************************************************************************
     * @param :
     * @return String updateTime
     * @description :得到圈子的最新更新的时间，没有则返回空串
     *******************************************************************************************/
    public static String obtainLastTime() {
        // MAX on a varchar column compares text. When the user has no circles, MAX yields a single
        // NULL row, which is turned into "".
        Cursor cc = DbHelper.getDb().rawQuery("select Max(" + CircleDao.UPDATETIME + ")" + " from " + TABLE_NAME + " where " + "userid" + " = ?", new String[]{App.getUserId_2()});
        String updateTime = null;
        if (cc.moveToFirst()) {
            updateTime = cc.getString(0);
        }
        if (updateTime == null)
            updateTime = "";
        cc.close();
        return updateTime;
    }

    /*******************************************************************************************
     * @param :
     * @return boolean belong
     * @description : 判断本地是否存在该组
     *******************************************************************************************/
    public static boolean belongThisCircle(String groupId) {
        boolean belong = false;
        // No userid filter, so a row stored for any user counts.
        Cursor cc = DbHelper.getDb().rawQuery("select count(*) from " + TABLE_NAME + " where " + GROUPID + " = ?", new String[]{groupId});
        if (cc.moveToFirst()) {
            if (cc.getInt(0) > 0) {
                belong = true;
            }
        }
        cc.close();
        return belong;
    }

    /**
     * Each row triggers one extra count query against chatMessages for the unread number, so
     * loading n circles runs n + 1 queries.
     */
    public static Circle c2b(Cursor cursor) {
        Circle circle = new Circle();
        circle.setGroupid(cursor.getString(cursor.getColumnIndex(GROUPID)));
        circle.setGroupName(cursor.getString(cursor.getColumnIndex(GROUPNAME)));
        circle.setGroupOwner(cursor.getString(cursor.getColumnIndex(GROUPOWNER)));
        circle.setCreatetime(cursor.getString(cursor.getColumnIndex(CREATETIME)));
        circle.setGroupSlogan(cursor.getString(cursor.getColumnIndex(GROUPSLOGAN)));
        circle.setUserCount(cursor.getInt(cursor.getColumnIndex(USERCOUNT)));
        circle.setGroupType(cursor.getInt(cursor.getColumnIndex(GROUPTYPE)));
        circle.setGroupIcon(cursor.getString(cursor.getColumnIndex(GROUPICON)));
        circle.setGroupClassify(cursor.getString(cursor.getColumnIndex(GROUPCLASSIFY)));
        circle.setGroupLabel(cursor.getString(cursor.getColumnIndex(GROUPLABEL)));
        circle.setGroupPlace(cursor.getString(cursor.getColumnIndex(GROUPPLACE)));
        // NULL lat or lng comes back as 0.0.
        circle.setLat(cursor.getDouble(cursor.getColumnIndex(LAT)));
        circle.setLng(cursor.getDouble(cursor.getColumnIndex(LNG)));
        circle.setIsHot(cursor.getString(cursor.getColumnIndex(ISHOT)));
        circle.setUpdateTime(cursor.getString(cursor.getColumnIndex(UPDATETIME)));

        int num = ChatMsgDao.getCountOfNoReadMsgByGroupId(circle.getGroupid());
        circle.setNoReadNum(num);
        return circle;
    }

    public static ContentValues b2c(Circle circle) {
        ContentValues cv = new ContentValues();

        cv.put(GROUPID, circle.getGroupid());
        cv.put(USERID, App.getUserId_2());
        cv.put(GROUPNAME, circle.getGroupName());
        cv.put(GROUPOWNER, circle.getGroupOwner());
        cv.put(CREATETIME, circle.getCreatetime());
        cv.put(GROUPSLOGAN, circle.getGroupSlogan());
        cv.put(USERCOUNT, circle.getUserCount());
        cv.put(GROUPTYPE, circle.getGroupType());
        cv.put(GROUPICON, circle.getGroupIcon());
        cv.put(GROUPCLASSIFY, circle.getGroupClassify());
        cv.put(GROUPLABEL, circle.getGroupLabel());
        cv.put(GROUPPLACE, circle.getGroupPlace());
        cv.put(LAT, circle.getLat());
        cv.put(LNG, circle.getLng());
        cv.put(ISHOT, circle.getIsHot());
        cv.put(UPDATETIME, circle.getUpdateTime());

        return cv;
    }

    /*******************************************************************************************
     * @param :groupid
     * @return
     * @description 删除该id组
     *******************************************************************************************/
    public static void deleteGroupId(String groupid) {
        // Removes only the current user's row and leaves the group's chat messages in place.
        DbHelper.getDb().delete(TABLE_NAME, USERID + "=?" + " and " + GROUPID + "=?", new String[]{App.getUserId_2(), groupid});
    }

    /*******************************************************************************************
     * @param :groupid
     * @return Circle，没有则返回null
     * @description 通过id得到组
     *******************************************************************************************/
    public static Circle obtainCircleByGroupId(String groupid) {
        // No userid filter. Only the first row is mapped, and the result is null when none exists.
        Cursor cc = DbHelper.getDb().rawQuery("select * from " + TABLE_NAME + " where " + GROUPID + " = ?", new String[]{groupid});
        Circle circle = null;
        while (cc.moveToNext()) {
            circle = c2b(cc);
            break;
        }
        cc.close();
        return circle;

    }

    /**
     * 删除所有
     */
    public static void deleteAll() {
        DbHelper.getDb().delete(TABLE_NAME, null, new String[]{});
    }

    /*******************************************************************************************
     * @param userCount 人数变化量
     * @return void
     * @description 更改圈子里得人数
     *******************************************************************************************/
    public static void updateUserCount(int userCount, String groupId) {
        // userCount is a change, not a total. For example, a stored 10 with userCount -2 writes 8.
        // Nothing is written when the group has no row.
        Cursor cc = DbHelper.getDb().rawQuery("select " + USERCOUNT + " from " + TABLE_NAME + " where " + GROUPID + " = ?", new String[]{groupId});
        while (cc.moveToNext()) {
            // The parameter is reused to hold the new total.
            userCount = (cc.getInt(0) + userCount);
            // The total is bound as text; the integer affinity of userCount stores it back as a
            // number.
            DbHelper.getDb().execSQL("update " + TABLE_NAME + " set " + USERCOUNT + " = ?" + " where " + GROUPID + " = ?",
                    new String[]{String.valueOf(userCount), groupId});
            L.p(groupId, "人数改变：" + userCount);
            break;
        }
        cc.close();

    }
}

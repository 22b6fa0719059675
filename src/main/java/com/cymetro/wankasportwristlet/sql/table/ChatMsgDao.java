package com.cymetro.wankasportwristlet.sql.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.ChatMsgEntity;
import com.cymetro.wankasportwristlet.sql.DbHelper;

import java.util.ArrayList;

/**
 * @Description: 专门处理消息基本内容的表
 */
public class ChatMsgDao {
    /**
     * Rows belong to one signed-in user through the userid column; every read and update here
     * filters on App.getUserId_2(), but deleteAll does not.
     */
    public static final String TABLE_NAME = "chatMessages";
    //群消息表的字段
    public static final String MSGID = "message_id";
    public static final String USERID = "userid";
    public static final String FROM = "fromwho";
    public static final String TO = "towho";
    public static final String CONTENT = "content";
    public static final String TIME = "time";
    public static final String FROMTYPE = "from_type";
    public static final String ISSUCCESS = "is_success";
    public static final String ISREAD = "isread";
    public static final String GROUPID = "groupId";
    public static final String CHATMSGTYPE = "chatmsgtype";
    public static final String DESTTYPE = "desttype";
    public static final String BITMAPPATH = "bitmappath";
    public static final String ISPLAYING = "isplaying";
    public static final String ICON = "icon";

    /**
     * message_id alone is the primary key, so a given id can be stored under only one user;
     * inserting the same id for a second user is rejected by SQLite. spare1 and spare2 are never
     * read or written by this class.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + "(" + MSGID + " varchar(25) PRIMARY KEY,"
                    + USERID + " varchar(25),"
                    + FROM + " varchar(25),"
                    + TO + " varchar(25),"
                    + CONTENT + " varchar(255),"
                    + TIME + " varchar(25),"
                    + FROMTYPE + " integer,"
                    + ISSUCCESS + " integer,"
                    + ISREAD + " integer,"
                    + GROUPID + " varchar(25),"
                    + CHATMSGTYPE + " integer,"
                    + BITMAPPATH + " varchar(25),"
                    + ICON + " varchar(25),"
                    + DESTTYPE + " integer,"
                    + ISPLAYING + " integer,"
                    + "spare1" + " varchar(25),"
                    + "spare2" + " varchar(25)"
                    + ")";

    /******************************************************************
     * 根据群id得到该群所有消息（不含公告）
     * @Param
     * @Return
     *****************************************************************/
    public static ArrayList<ChatMsgEntity> obtainMessagesByGroupId(String groupid) {
        // Notices have from_type 2 and are left out. IS NOT, unlike !=, also keeps rows whose
        // from_type is NULL. There is no ORDER BY, so callers get rows in whatever order SQLite
        // returns them.
        Cursor cc = DbHelper.getDb().rawQuery("select * from " + TABLE_NAME + " where userid = ? and " + GROUPID
                + " = ? and " + FROMTYPE + " is not 2", new String[]{App.getUserId_2(), groupid});
        ArrayList<ChatMsgEntity> msgs = new ArrayList<ChatMsgEntity>();
        while (cc.moveToNext()) {
            msgs.add(c2b(cc));
        }
        cc.close();
        return msgs;

    }

    /******************************************************************
     * @Description :保存消息，存在则更新，不存在则插入
     * @Param
     * @Return
     *****************************************************************/
    public static void saveMessage(ChatMsgEntity msg) {
        // Existence is checked only under the current user, the same scope updateMessage uses, so
        // an update here always finds its row.
        if (isExist(msg.getId())) {
            updateMessage(msg);
        } else {
            insertMessage(msg);
        }
    }

    /******************************************************************
     * @Description :插入消息
     * @Param
     * @Return
     *****************************************************************/
    public static void insertMessage(ChatMsgEntity msg) {
        // SQLiteDatabase.insert returns -1 on a primary key conflict instead of throwing, and that
        // result is dropped here.
        ContentValues cv = b2c(msg);
        DbHelper.getDb().insert(TABLE_NAME, null, cv);
    }

    /******************************************************************
     * @Description :更新消息
     * @Param
     * @Return
     *****************************************************************/
    public static void updateMessage(ChatMsgEntity msg) {
        ContentValues cv = b2c(msg);
        // Rewrites every column from the entity, including userid, so fields left unset on msg
        // overwrite what is stored. If no row matches, the count is 0 and nothing changes.
        long chatMsgnum = DbHelper.getDb().update(TABLE_NAME, cv, USERID + " = ? and " + MSGID + " = ?", new String[]{App.getUserId_2(), msg.getId()});
    }

    /*******************************************************************************************
     * @param :msgId
     * @return  :当前用户下该消息是否存在
     * @description :判断msgId是否存在
     *******************************************************************************************/
    public static boolean isExist(String msgId) {
        // A null id counts as not existing, so saveMessage goes on to insert.
        if (msgId != null) {
            Cursor cur = DbHelper.getDb().rawQuery("select count(*) from " + TABLE_NAME + " where " + MSGID + "=? and " + USERID + "=?",
                    new String[]{msgId, App.getUserId_2()});
            int count = 0;
            if (cur.moveToFirst()) {
                count = cur.getInt(0);
            }
            cur.close();
            return (count != 0);
        }
        return false;
    }

    /*******************************************************************************************
     * @param :MSGID
     * @return
     * @description :公告发送成功标记为2
     *******************************************************************************************/
    public static void updateSystemNoticeSuccess(String msgId) {
        ContentValues cv = new ContentValues();
        // Only is_success is touched; the other columns keep their stored values.
        cv.put(ISSUCCESS, 2);//2公告发送成功
        long chatMsgnum = DbHelper.getDb().update(TABLE_NAME, cv, USERID + " = ? and " + MSGID + " = ?", new String[]{App.getUserId_2(), msgId});
    }

    /*******************************************************************************************
     * @param listMsgEntity
     * @return void
     * @description : 每次更新判断消息是否阅读过了，阅读过的不在更新进数据库了，减少数据库操作
     *******************************************************************************************/
    public static void updateMsgListReadStatusOk(ArrayList<ChatMsgEntity> listMsgEntity) {

        for (ChatMsgEntity msg : listMsgEntity) {//每次更新判断消息是否阅读过了，阅读过的不较新，减少数据库操作
            // Messages already flagged read (1) skip the database write; any other value,
            // including 0, triggers an update.
            if (msg.getIsRead() != 1) {
                updateMsgReadStatusOk(msg.getId());
            }

        }
    }

    /*******************************************************************************************
     * @param :msgId
     * @return
     * @description :将该消息标记为已读
     *******************************************************************************************/
    public static void updateMsgReadStatusOk(String msgId) {
        ContentValues cv = new ContentValues();
        cv.put(ISREAD, 1);//1已读
        long chatMsgnum = DbHelper.getDb().update(TABLE_NAME, cv, USERID + " = ? and " + MSGID + " = ?", new String[]{App.getUserId_2(), msgId});
    }

    /*******************************************************************************************
     * @param groupId
     * @return ChatMsgEntity
     * @description 得到该组的最新公告数据，没有则返回null
     *******************************************************************************************/
    public static ChatMsgEntity getLastSystemNotice(String groupId) {
        // time is a varchar column, so Desc sorts it as text. The newest notice comes first only
        // if the time strings sort lexically in time order. Only the first row is used; null when
        // the group has no notice.
        Cursor cc = DbHelper.getDb().rawQuery("select * from " + TABLE_NAME + " where userid = ? and " + GROUPID +
                " = ? and " + FROMTYPE + " = 2" + " Order By " + TIME + " Desc", new String[]{App.getUserId_2(), groupId});
        ChatMsgEntity cme = null;
        while (cc.moveToNext()) {
            cme = c2b(cc);
            break;
        }
        cc.close();
        return cme;
    }

    /*******************************************************************************************
     * @param groupId
     * @return ArrayList<ChatMsgEntity>
     * @description : 群公告消息的列表
     *******************************************************************************************/
    public static ArrayList<ChatMsgEntity> getSystemNoticeList(String groupId) {
        Cursor cc = DbHelper.getDb().rawQuery("select * from " + TABLE_NAME + " where userid = ? and " + GROUPID +
                " = ? and " + FROMTYPE + " = 2" + " Order By " + TIME + " Desc", new String[]{App.getUserId_2(), groupId});
        ArrayList<ChatMsgEntity> listSystemNotice = new ArrayList<ChatMsgEntity>();
        while (cc.moveToNext()) {
            listSystemNotice.add(c2b(cc));
        }
        cc.close();
        return listSystemNotice;
    }

    /******************************************************************
     * @Description : 按目标类型获取未读消息条数（不含公告）
     * @Param :destType
     * @Return
     *****************************************************************/
    public static int getCountOfNoReadMsg(int destType) {
        // The arguments are bound as text, but the integer affinity of desttype, isread and
        // from_type turns "0" and "2" into numbers before the comparison. Only isread = 0 is
        // counted, so a NULL isread is not unread.
        Cursor cc = DbHelper.getDb().rawQuery("select count(*) from " + TABLE_NAME + " where userid = ? and " + DESTTYPE
                + " = ? and " + ISREAD + " = ? and " + FROMTYPE + " is not ?", new String[]{App.getUserId_2(), destType + "", "0", 2 + ""});
        int num = 0;
        if (cc.moveToNext()) {
            num = cc.getInt(0);
        }
        cc.close();
        return num;
    }

    /*******************************************************************************************
     * @param groupid
     * @return void
     * @description 删除该群的所有消息
     *******************************************************************************************/
    public static void deleteGroupMsg(String groupid) {
        // Only the current user's messages for the group are removed.
        DbHelper.getDb().delete(TABLE_NAME, USERID + " = ? and " + GROUPID + "=?", new String[]{App.getUserId_2(), groupid});
    }

    /*******************************************************************************************
     * @param groupId
     * @return int
     * @description : 获取该群未读消息条数（不含公告）
     *******************************************************************************************/
    public static int getCountOfNoReadMsgByGroupId(String groupId) {
        // Same rules as getCountOfNoReadMsg, but filtered by group instead of destination type.
        // CircleDao.c2b calls this for each circle row.
        Cursor cc = DbHelper.getDb().rawQuery("select count(*) from " + TABLE_NAME + " where userid = ? and " + GROUPID
                + " = ? and " + ISREAD + " = ? and " + FROMTYPE + " is not ?", new String[]{App.getUserId_2(), groupId, "0", 2 + ""});
        int num = 0;
        if (cc.moveToNext()) {
            num = cc.getInt(0);
        }
        cc.close();
        return num;
    }

    /**
     * The cursor must hold every column named here (select *); a missing column gives index -1 and
     * the getter fails. NULL integer columns come back as 0. userid is not copied back to the
     * entity.
     */
    public static ChatMsgEntity c2b(Cursor cursor) {
        ChatMsgEntity msg = new ChatMsgEntity();
        msg.setId(cursor.getString(cursor.getColumnIndex(MSGID)));
        msg.setFrom(cursor.getString(cursor.getColumnIndex(FROM)));
        msg.setTo(cursor.getString(cursor.getColumnIndex(TO)));
        msg.setMsg(cursor.getString(cursor.getColumnIndex(CONTENT)));
        msg.setDate_text(cursor.getString(cursor.getColumnIndex(TIME)));
        msg.setFrom_type(cursor.getInt(cursor.getColumnIndex(FROMTYPE)));
        msg.setIsSuccess(cursor.getInt(cursor.getColumnIndex(ISSUCCESS)));
        msg.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
        msg.setGroupId(cursor.getString(cursor.getColumnIndex(GROUPID)));
        msg.setChatMsgType(cursor.getInt(cursor.getColumnIndex(CHATMSGTYPE)));
        msg.setBitmapPath(cursor.getString(cursor.getColumnIndex(BITMAPPATH)));
        // Any non-zero value, not just 1, is read as playing.
        int isplaying = cursor.getInt(cursor.getColumnIndex(ISPLAYING));
        boolean playbool = true;
        if (isplaying == 0) {
            playbool = false;
        }
        msg.setPlaying(playbool);
        msg.setIcon(cursor.getString(cursor.getColumnIndex(ICON)));
        msg.setDestType(cursor.getInt(cursor.getColumnIndex(DESTTYPE)));
        return msg;
    }

    /**
     * userid is always stamped with the current user, never taken from msg. The boolean isPlaying
     * is stored as 1 or 0, which c2b turns back into a boolean.
     */
    public static ContentValues b2c(ChatMsgEntity msg) {
        ContentValues cv = new ContentValues();

        cv.put(MSGID, msg.getId());
        cv.put(FROM, msg.getFrom());
        cv.put(TO, msg.getTo());
        cv.put(CONTENT, msg.getMsg());
        cv.put(TIME, msg.getDate_text());
        cv.put(FROMTYPE, msg.getFrom_type());
        cv.put(ISSUCCESS, msg.getIsSuccess());
        cv.put(ISREAD, msg.getIsRead());
        cv.put(GROUPID, msg.getGroupId());
        cv.put(CHATMSGTYPE, msg.getChatMsgType());
        cv.put(BITMAPPATH, msg.getBitmapPath());
        cv.put(ISPLAYING, msg.isPlaying());
        cv.put(USERID, App.getUserId_2());
        cv.put(ICON, msg.getIcon());
        cv.put(DESTTYPE, msg.getDestType());

        return cv;
    }

    /**
     * 删除所有
     */

    public static void deleteAll() {
        // A null where clause deletes every row for every user.
        DbHelper.getDb().delete(TABLE_NAME, null, new String[]{});
    }
}

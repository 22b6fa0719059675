/*
 * Opens the app's SQLite database as a process-wide singleton and builds its schema from
 * greenDAO-generated tables plus older tables created with raw SQL. getInstance lazily builds the
 * helper on the App context, getDb opens a writable connection through it, and getSession wraps
 * that connection in one cached DaoSession. Opening the database runs onCreate on a new file, or
 * onUpgrade or onDowngrade when the stored version differs. Both of those end by calling onCreate,
 * so any missing table is created afterwards. closeDb clears the cached session along with the
 * helper, so the next getSession builds one on a fresh connection.
 */
package com.cymetro.wankasportwristlet.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.sql.greendao.DaoMaster;
import com.cymetro.wankasportwristlet.sql.greendao.DaoSession;
import com.cymetro.wankasportwristlet.sql.greendao.FamilyDao;
import com.cymetro.wankasportwristlet.sql.greendao.FamilyMemberMapDao;
import com.cymetro.wankasportwristlet.sql.greendao.GpsPointDao;
import com.cymetro.wankasportwristlet.sql.greendao.NormalMemberDao;
import com.cymetro.wankasportwristlet.sql.table.SleepDBManager;
import com.cymetro.wankasportwristlet.sql.table.SourceSleepDBManager;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.util.SqlUtil;

public class DbHelper extends DaoMaster.OpenHelper {
    /**
     * Shared by all callers; it is null until the first getInstance and again after closeDb.
     */
    private static DbHelper helper;
    /**
     * Cached session bound to the connection from getDb; closeDb resets it to null so the next
     * getSession builds a new one.
     */
    private static DaoSession newSession;
    /**
     * File name of the database; changing it makes the app open a new, empty file instead of the
     * existing one.
     */
    public final static String DATABASE_NAME = "deliverMS.db";
    protected static final int DATABASE_VERSION = 36;

    /**
     * Private so instances come only from getInstance; the null argument selects the default
     * cursor factory.
     */
    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null);

    }

    /**
     * Runs on a new database and again at the end of every upgrade and downgrade; the true flag
     * makes greenDAO create its tables only when they are absent, so repeated runs keep existing
     * rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建所有的表
        DaoMaster.createAllTables(db, true);
        // 创建old表
        createAllTable(db);

    }

    /**
     * Creates the tables that greenDAO does not manage; every statement written out here uses IF
     * NOT EXISTS, so an existing table keeps its old columns even if its definition here changes,
     * which is why onUpgrade adds columns with ALTER or drops a table first.
     */
    public void createAllTable(SQLiteDatabase db) {
        // sport session 记录表
        db.execSQL("CREATE TABLE IF NOT EXISTS sportsections(userId TEXT,sportId TEXT PRIMARY KEY,startTime TEXT," +
                "endTime TEXT,type INTEGER,calorie INTEGER,isUpload INTEGER,data1 INTEGER,data2 INTEGER,data3 TEXT)");
        db.execSQL(SleepDBManager.CREATE_TABLE_SQL);
        db.execSQL(SportDBManager.CREATE_TABLE_SQL);
        db.execSQL("create table if not exists user_info(_id String primary key,nick varchar(50),mail varchar(50)," +
                "phone varchar(50),sex integer,headpath varchar(50),height integer,weight integer,type integer," +
                "signature varchar(100),points integer,rank integer,recentSport varchar(50),deviceSetting " +
                "varchar(255),modifiedTime varchar(30),blue_address varchar(30),sleep_goal integer,Sport_goal " +
                "integer,birthDate varchar(50),loginTime TEXT)");
        // The composite key allows several rows for the same user and friend pair, one for each
        // type value.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_relation(userid varchar(25),friendid varchar(25),groupid_init " +
                "varchar(25),groupid_pass varchar(25),messageid varchar(40),content1 varchar(50),content2 " +
                "varchar(50),belongtoid varchar(25),updatetime varchar(25),type varchar(25),spare varchar(25)," +
                "isreaded integer, PRIMARY KEY (userid, friendid,type))");

        db.execSQL("CREATE TABLE IF NOT EXISTS circle ( groupid String PRIMARY KEY,userid varchar(25),groupName " +
                "varchar(25),groupOwner varchar(25),createtime varchar(25),groupSlogan text,userCount integer," +
                "groupType integer,groupIcon varchar(50),groupClassify varchar(20),groupLabel varchar(20)," +
                "groupPlace varchar(50),lat REAL,lng REAL,isHot varchar(10),updateTime varchar(25))");
        db.execSQL("CREATE TABLE IF NOT EXISTS activityforcicle ( userId TEXT,uid TEXT,groupId varchar(25)," +
                "createUserId varchar(25),createTime varchar(25),title varchar(25),content text,startTime " +
                "varchar(25),endTime varchar(25),icon varchar(50),place varchar(50),status integer,isHot " +
                "varchar(5),userCount integer,updateTime varchar(25),role integer, PRIMARY KEY ( userId, uid))");
        db.execSQL("CREATE TABLE IF NOT EXISTS chatMessages(message_id varchar(25) PRIMARY KEY,userid varchar(25)," +
                "fromwho varchar(25),towho varchar(25),content varchar(255),time varchar(25),from_type integer," +
                "is_success integer,isread integer,groupId varchar(25),chatmsgtype integer,bitmappath varchar(25)," +
                "icon varchar(25),desttype integer,isplaying integer,spare1 varchar(25),spare2 varchar(25))");
        db.execSQL("create table if not exists systemNotice(msgid String primary key,content varchar(200)," +
                "contentDisplay varchar(200),createNickname varchar(50),createTime varchar(50),createUsername " +
                "varchar(50),isRead integer,title varchar(50),type integer,uid varchar(100),username varchar(50)," +
                "spare varchar(50))");
        db.execSQL(SourceSleepDBManager.CREATE_TABLE_SQL);

        db.execSQL(TableHelper.WeightInfo.newCreateTableString());
        // The unique index rejects a second weight row with the same time, weight, user type and
        // user id, so under the default conflict handling a repeated record fails to insert with a
        // constraint error.
        db.execSQL("create unique index if not exists idx_weight_info_time_weight_user_type_user_id on " +
                TableHelper.TB_WEIGHT_INFO + " (time, weight, user_type, user_id);");

        db.execSQL(TableHelper.DayCountInfo.newCreateTableString());
        db.execSQL(TableHelper.MonthCountInfo.newCreateTableString());
    }

    /**
     * 数据库升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases have no break, so they fall through: starting at the case for oldVersion, every
        // later step runs in order down to the break under 50, and a database at version 27 gets
        // the steps for 27 through 35. Any oldVersion outside 25–50 drops the old tables instead,
        // and onCreate below rebuilds them empty.
        switch (oldVersion) {
            case 25:
                db.execSQL("alter table user_info add loginTime TEXT");

            case 26:
                GpsPointDao.createTable(db, true);
                // Copies the old GPS rows into GPS_POINT with ROUTE 0; strftime('%s') turns the
                // text time into Unix seconds and * 1000 makes milliseconds, so '1970-01-01
                // 00:00:10' becomes 10000. The copy has to run before the next line drops the
                // source table.
                db.execSQL("insert into GPS_POINT(SPORT_ID, ROUTE, LATITUDE, LONGITUDE, ALTITUDE, SPEED, TIME) " +
                        "select sportId, 0, latitude, longitude, altitude, speed, strftime('%s', time) * 1000 from " +
                        "gpssportdata");
                db.execSQL("drop table if exists gpssportdata");

            case 27:
                // Stores each session's length in seconds in data2; a start of 08:00:00 and an end
                // of 08:30:00 on the same day gives 1800.
                db.execSQL("update sportsections set data2 = (select strftime('%s', endTime) - strftime('%s', " +
                        "startTime))");

            case 28:
            case 29:
            case 30:
                db.execSQL("drop table if exists sourcesleepdata");
            case 31:
                db.execSQL("drop table if exists sourcesleepdata");
            case 32:
                db.execSQL("drop table if exists member_info");
                db.execSQL("drop table if exists update_info");
                FamilyDao.dropTable(db, true);
                NormalMemberDao.dropTable(db, true);
                FamilyMemberMapDao.dropTable(db, true);

                // ALTER TABLE would throw if weight_info were absent, so the column is only added
                // when the table exists; existing rows then get flag 0 in place of the NULL that a
                // new column starts with.
                if (SqlUtil.isExistsTable(TableHelper.TB_WEIGHT_INFO, db)) {
                    db.execSQL("alter table weight_info add flag Integer");
                    db.execSQL("update weight_info set " + TableHelper.WeightInfo.FLAG + " = 0");
                }
            case 33:
                // 因为 create table if not exists ，新表的结构不能更新，所以删除之
                db.execSQL(TableHelper.DayCountInfo.newDeleteTableString());
                db.execSQL(TableHelper.MonthCountInfo.newDeleteTableString());
            case 34:
                // fmm 表新增一个列
                if (SqlUtil.isExistsTable("FAMILY_MEMBER_MAP", db)) {
                    db.execSQL("alter table FAMILY_MEMBER_MAP add NEED_OBTAIN_HISTORY_DATA Integer");
                    // Existing rows get 1 in place of the NULL that a new column holds.
                    db.execSQL("update FAMILY_MEMBER_MAP set NEED_OBTAIN_HISTORY_DATA = 1");
                }
            case 35:
                // 新增两列
                db.execSQL("alter table sleepinfo add updateTime long");
                db.execSQL("alter table sleepinfo add dayString varchar(20)");
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50: {
                // Versions 36–50 need no step of their own; breaking here skips the default
                // branch, so their tables are kept and only missing ones get created.
                break;
            }
            default: {
                UpgradeHelper.delteOldTable(db);
            }
        }


        // 创建更新的表
        onCreate(db);
    }

    /**
     * 数据库降级
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs and creates missing tables; nothing is dropped or altered, so the rows and
        // columns already on disk stay in place.
        Log.e("sql", "降级" + oldVersion + "->" + newVersion);
        onCreate(db);
    }

    /**
     * 设置为单例
     */
    public static synchronized DbHelper getInstance() {
        // Synchronized, so concurrent first calls build only one helper.
        if (helper == null) {
            helper = new DbHelper(App.getInstance());
        }
        return helper;
    }

    public static SQLiteDatabase getDb() {
        // The first call opens the file and triggers onCreate, onUpgrade or onDowngrade as needed;
        // later calls return the connection that is already open.
        return getInstance().getWritableDatabase();
    }

    public static synchronized void closeDb() {
        if (helper != null) {
            // Cleared before closing, so a later getSession cannot hand out a session tied to the
            // closed connection.
            newSession = null;
            helper.close();
            // With the helper gone, the next getInstance builds a fresh one and getDb reopens the
            // database.
            helper = null;
        }
    }

    public static synchronized DaoSession getSession() {
        if (newSession == null) {
            // The session and its DAOs use the connection open at this moment, and the session
            // stays cached until closeDb.
            DaoMaster master = new DaoMaster(getDb());
            newSession = master.newSession();
        }
        return newSession;
    }

}

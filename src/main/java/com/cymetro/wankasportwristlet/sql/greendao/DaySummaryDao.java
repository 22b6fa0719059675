/*
 * Maps DaySummary objects to rows of the DAY_SUMMARY SQLite table for greenDAO's AbstractDao, with
 * a Long key on the _id column. Each of the 13 fields has one fixed position: its Property
 * ordinal, its place in the CREATE TABLE column list and its cursor offset share the same 0-based
 * index. bindValues uses that index plus one, because SQLite bind parameters start at 1. Dates are
 * stored as epoch milliseconds and booleans as 1 or 0, and a null field is stored as NULL and read
 * back as null.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DAY_SUMMARY.
 */
public class DaySummaryDao extends AbstractDao<DaySummary, Long> {

    /**
     * Table name used by greenDAO; the quoted 'DAY_SUMMARY' in createTable and dropTable must stay
     * equal to it.
     */
    public static final String TABLENAME = "DAY_SUMMARY";

    /**
     * Properties of entity DaySummary.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, field name, primary-key flag and column
         * name; only Id is the key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Date = new Property(2, java.util.Date.class, "date", false, "DATE");
        public final static Property Distance = new Property(3, Integer.class, "distance", false, "DISTANCE");
        public final static Property Calorie = new Property(4, Integer.class, "calorie", false, "CALORIE");
        public final static Property SportDuration = new Property(5, Integer.class, "sportDuration", false, "SPORT_DURATION");
        public final static Property SportStep = new Property(6, Integer.class, "sportStep", false, "SPORT_STEP");
        public final static Property SleepWakeupDuration = new Property(7, Integer.class, "sleepWakeupDuration", false, "SLEEP_WAKEUP_DURATION");
        public final static Property SleepShallowDuration = new Property(8, Integer.class, "sleepShallowDuration", false, "SLEEP_SHALLOW_DURATION");
        public final static Property SleepDeepDuration = new Property(9, Integer.class, "sleepDeepDuration", false, "SLEEP_DEEP_DURATION");
        public final static Property SleepWakeupTimes = new Property(10, Integer.class, "sleepWakeupTimes", false, "SLEEP_WAKEUP_TIMES");
        /**
         * Both update flags are Boolean, so a row can hold true, false or NULL; bindValues and
         * readEntity give the 1/0 encoding.
         */
        public final static Property NeedUpdateSport = new Property(11, Boolean.class, "needUpdateSport", false, "NEED_UPDATE_SPORT");
        public final static Property NeedUpdateSleep = new Property(12, Boolean.class, "needUpdateSleep", false, "NEED_UPDATE_SLEEP");
    }


    public DaySummaryDao(DaoConfig config) {
        super(config);
    }
    
    public DaySummaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the statement has no guard, so SQLite raises an error if
        // DAY_SUMMARY already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid, so an insert with no
        // id bound lets SQLite assign the next rowid. DATE and the two flags are INTEGER columns
        // because their Java values are converted to long.
        db.execSQL("CREATE TABLE " + constraint + "'DAY_SUMMARY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'DATE' INTEGER," + // 2: date
                "'DISTANCE' INTEGER," + // 3: distance
                "'CALORIE' INTEGER," + // 4: calorie
                "'SPORT_DURATION' INTEGER," + // 5: sportDuration
                "'SPORT_STEP' INTEGER," + // 6: sportStep
                "'SLEEP_WAKEUP_DURATION' INTEGER," + // 7: sleepWakeupDuration
                "'SLEEP_SHALLOW_DURATION' INTEGER," + // 8: sleepShallowDuration
                "'SLEEP_DEEP_DURATION' INTEGER," + // 9: sleepDeepDuration
                "'SLEEP_WAKEUP_TIMES' INTEGER," + // 10: sleepWakeupTimes
                "'NEED_UPDATE_SPORT' INTEGER," + // 11: needUpdateSport
                "'NEED_UPDATE_SLEEP' INTEGER);"); // 12: needUpdateSleep
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DAY_SUMMARY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DaySummary entity) {
        // greenDAO may reuse one compiled statement for many entities. Clearing first means every
        // field skipped below for being null is bound as NULL, instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // A null id is left unbound, so an insert writes NULL into _id and SQLite picks the rowid,
        // which updateKeyAfterInsert then copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        // Stored as Date.getTime(), milliseconds since 1970 UTC; readEntity rebuilds the Date from
        // the same long, so the value round-trips exactly.
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date.getTime());
        }
 
        Integer distance = entity.getDistance();
        if (distance != null) {
            stmt.bindLong(4, distance);
        }
 
        Integer calorie = entity.getCalorie();
        if (calorie != null) {
            stmt.bindLong(5, calorie);
        }
 
        Integer sportDuration = entity.getSportDuration();
        if (sportDuration != null) {
            stmt.bindLong(6, sportDuration);
        }
 
        Integer sportStep = entity.getSportStep();
        if (sportStep != null) {
            stmt.bindLong(7, sportStep);
        }
 
        Integer sleepWakeupDuration = entity.getSleepWakeupDuration();
        if (sleepWakeupDuration != null) {
            stmt.bindLong(8, sleepWakeupDuration);
        }
 
        Integer sleepShallowDuration = entity.getSleepShallowDuration();
        if (sleepShallowDuration != null) {
            stmt.bindLong(9, sleepShallowDuration);
        }
 
        Integer sleepDeepDuration = entity.getSleepDeepDuration();
        if (sleepDeepDuration != null) {
            stmt.bindLong(10, sleepDeepDuration);
        }
 
        Integer sleepWakeupTimes = entity.getSleepWakeupTimes();
        if (sleepWakeupTimes != null) {
            stmt.bindLong(11, sleepWakeupTimes);
        }
 
        // Booleans are bound as 1 or 0. For example, needUpdateSport true binds 1 at parameter 12,
        // which is column index 11, NEED_UPDATE_SPORT, and readEntity reads that 1 back as true
        // because 1 != 0.
        Boolean needUpdateSport = entity.getNeedUpdateSport();
        if (needUpdateSport != null) {
            stmt.bindLong(12, needUpdateSport ? 1l: 0l);
        }
 
        Boolean needUpdateSleep = entity.getNeedUpdateSleep();
        if (needUpdateSleep != null) {
            stmt.bindLong(13, needUpdateSleep ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a plain table query,
        // higher when they follow other columns. The key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DaySummary readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 13 consecutive columns starting at offset, in the same order as
        // Properties; each NULL column becomes a null field rather than 0 or false.
        DaySummary entity = new DaySummary( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // date
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // distance
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // calorie
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sportDuration
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // sportStep
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sleepWakeupDuration
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // sleepShallowDuration
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // sleepDeepDuration
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // sleepWakeupTimes
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // needUpdateSport
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0 // needUpdateSleep
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DaySummary entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, with the same offsets and
        // null handling as the readEntity overload above, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDistance(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCalorie(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSportDuration(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSportStep(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSleepWakeupDuration(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSleepShallowDuration(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSleepDeepDuration(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setSleepWakeupTimes(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setNeedUpdateSport(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setNeedUpdateSleep(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DaySummary entity, long rowId) {
        // Called after an insert with the rowid SQLite assigned. Storing it in the entity makes
        // later updates and deletes of this object target the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DaySummary entity) {
        // A null entity, or one not yet inserted (id null), yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that DaySummary objects can be changed in place, as
        // updateKeyAfterInsert and the second readEntity overload do.
        return true;
    }
    
}

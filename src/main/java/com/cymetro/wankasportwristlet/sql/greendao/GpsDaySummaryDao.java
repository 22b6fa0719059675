/*
 * Maps GpsDaySummary entities to the SQLite table GPS_DAY_SUMMARY through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues fills a prepared statement from an
 * entity, and readKey and the two readEntity methods turn a cursor row back into an entity.
 * Columns keep one order across the Properties ordinals, the CREATE TABLE text, the bind indexes
 * (ordinal plus one) and the cursor positions (offset plus ordinal). The date travels as epoch
 * milliseconds, needUpdateSport travels as the integer 1 or 0, and null fields become SQL NULL.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table GPS_DAY_SUMMARY.
 */
public class GpsDaySummaryDao extends AbstractDao<GpsDaySummary, Long> {

    public static final String TABLENAME = "GPS_DAY_SUMMARY";

    /**
     * Properties of entity GpsDaySummary.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is INTEGER PRIMARY KEY, SQLite's rowid alias, so an insert that binds no id gets a
         * fresh key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Date = new Property(2, java.util.Date.class, "date", false, "DATE");
        public final static Property Distance = new Property(3, Integer.class, "distance", false, "DISTANCE");
        public final static Property Calorie = new Property(4, Integer.class, "calorie", false, "CALORIE");
        public final static Property SportDuration = new Property(5, Integer.class, "sportDuration", false, "SPORT_DURATION");
        /**
         * Declared Boolean, but SQLite has no boolean type, so the column is INTEGER.
         */
        public final static Property NeedUpdateSport = new Property(6, Boolean.class, "needUpdateSport", false, "NEED_UPDATE_SPORT");
    }


    public GpsDaySummaryDao(DaoConfig config) {
        super(config);
    }
    
    public GpsDaySummaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No index is created, so rows with equal USER_ID and DATE can coexist, and each insert
        // with a null id adds a new row.
        db.execSQL("CREATE TABLE " + constraint + "'GPS_DAY_SUMMARY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'DATE' INTEGER," + // 2: date
                "'DISTANCE' INTEGER," + // 3: distance
                "'CALORIE' INTEGER," + // 4: calorie
                "'SPORT_DURATION' INTEGER," + // 5: sportDuration
                "'NEED_UPDATE_SPORT' INTEGER);"); // 6: needUpdateSport
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GPS_DAY_SUMMARY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GpsDaySummary entity) {
        // Resets every parameter to NULL, so fields skipped below because they are null become SQL
        // NULL instead of keeping a value from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as epoch milliseconds via getTime; for example, a Date 2.5 seconds after the
            // epoch becomes 2500.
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
 
        Boolean needUpdateSport = entity.getNeedUpdateSport();
        if (needUpdateSport != null) {
            // true is stored as 1 and false as 0. A null flag stays NULL, which readEntity turns
            // back into null, not false.
            stmt.bindLong(7, needUpdateSport ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first, so a NULL _id gives null rather than whatever getLong returns
        // for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GpsDaySummary readEntity(Cursor cursor, int offset) {
        // Reads seven columns starting at offset, the position of this table's first column in the
        // cursor. The flag reads as true for any nonzero value, so a stored 2 gives true, and only
        // 0 gives false.
        GpsDaySummary entity = new GpsDaySummary( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // date
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // distance
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // calorie
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sportDuration
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // needUpdateSport
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GpsDaySummary entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDistance(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCalorie(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSportDuration(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        // Applies the same conversions as the constructor path above through setters on an
        // existing entity, so both must change together with the columns.
        entity.setNeedUpdateSport(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GpsDaySummary entity, long rowId) {
        // Receives the rowid SQLite assigned on insert and stores it in the entity, so later
        // updates and deletes can address the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GpsDaySummary entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}

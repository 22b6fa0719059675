/*
 * Maps GpsPoint entities to the SQLite table GPS_POINT through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, bindValues fills a prepared statement from an entity, and
 * readKey and the two readEntity methods rebuild or refill an entity from a cursor row. One column
 * order ties together the Properties ordinals, the CREATE TABLE text, the bind indexes (ordinal
 * plus one) and the cursor positions (offset plus ordinal). Coordinates and speed travel as REAL,
 * time travels as epoch milliseconds, and null fields travel as SQL NULL.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table GPS_POINT.
 */
public class GpsPointDao extends AbstractDao<GpsPoint, Long> {

    public static final String TABLENAME = "GPS_POINT";

    /**
     * Properties of entity GpsPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is INTEGER PRIMARY KEY, SQLite's rowid alias, so an insert that binds no id gets a
         * fresh key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SportId = new Property(1, String.class, "sportId", false, "SPORT_ID");
        public final static Property Route = new Property(2, Integer.class, "route", false, "ROUTE");
        /**
         * The four coordinate and speed columns are REAL, so a Double passes through bindDouble
         * and getDouble unchanged.
         */
        public final static Property Latitude = new Property(3, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(4, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Altitude = new Property(5, Double.class, "altitude", false, "ALTITUDE");
        public final static Property Speed = new Property(6, Double.class, "speed", false, "SPEED");
        public final static Property Time = new Property(7, java.util.Date.class, "time", false, "TIME");
    }


    public GpsPointDao(DaoConfig config) {
        super(config);
    }
    
    public GpsPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No index exists beyond the rowid, so finding the points of one sportId scans the table,
        // and each insert with a null id adds a row.
        db.execSQL("CREATE TABLE " + constraint + "'GPS_POINT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SPORT_ID' TEXT," + // 1: sportId
                "'ROUTE' INTEGER," + // 2: route
                "'LATITUDE' REAL," + // 3: latitude
                "'LONGITUDE' REAL," + // 4: longitude
                "'ALTITUDE' REAL," + // 5: altitude
                "'SPEED' REAL," + // 6: speed
                "'TIME' INTEGER);"); // 7: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GPS_POINT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GpsPoint entity) {
        // Resets every parameter to NULL, so fields skipped below because they are null become SQL
        // NULL rather than keeping a value from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sportId = entity.getSportId();
        if (sportId != null) {
            stmt.bindString(2, sportId);
        }
 
        Integer route = entity.getRoute();
        if (route != null) {
            stmt.bindLong(3, route);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // A null coordinate stays SQL NULL rather than 0.0, so a missing value is not confused
            // with a real zero latitude.
            stmt.bindDouble(4, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(5, longitude);
        }
 
        Double altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindDouble(6, altitude);
        }
 
        Double speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(7, speed);
        }
 
        java.util.Date time = entity.getTime();
        if (time != null) {
            // Epoch milliseconds; for example, a Date 90 seconds after the epoch is bound as
            // 90000.
            stmt.bindLong(8, time.getTime());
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
    public GpsPoint readEntity(Cursor cursor, int offset) {
        // Builds a GpsPoint from eight columns starting at offset, the position of this table's
        // first column in the cursor, and null-checks each column so that SQL NULL becomes a null
        // field.
        GpsPoint entity = new GpsPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sportId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // route
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // latitude
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // longitude
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // altitude
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // speed
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GpsPoint entity, int offset) {
        // Refills an existing point with the same column order and conversions as the constructor
        // path, so both must change along with the columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSportId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRoute(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLatitude(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setAltitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setSpeed(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setTime(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GpsPoint entity, long rowId) {
        // Receives the rowid SQLite assigned on insert and writes it into the entity, so later
        // updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GpsPoint entity) {
        // Returns null for a null entity and for an entity whose id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because GpsPoint has setters, which the refill path and updateKeyAfterInsert use.
        return true;
    }
    
}

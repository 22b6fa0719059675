/*
 * Maps Family entities to the SQLite table FAMILY through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, and bindValues writes an entity's fields into a prepared statement.
 * readKey and the two readEntity methods build or refill an entity from a cursor row. One column
 * order is shared by the Properties ordinals, the CREATE TABLE text, the 1-based bind indexes
 * (ordinal plus one) and the cursor positions (offset plus ordinal), so an added or moved column
 * must change all four together. Dates travel as epoch milliseconds, and null fields travel as SQL
 * NULL.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table FAMILY.
 */
public class FamilyDao extends AbstractDao<Family, Long> {

    /**
     * Matches the quoted table name in createTable and dropTable; the index statement names the
     * table unquoted.
     */
    public static final String TABLENAME = "FAMILY";

    /**
     * Properties of entity Family.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. It maps to _id, which as INTEGER PRIMARY KEY is SQLite's
         * rowid, so a row inserted without an id gets a fresh one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LoginId = new Property(1, String.class, "loginId", false, "LOGIN_ID");
        public final static Property FamilyId = new Property(2, Integer.class, "familyId", false, "FAMILY_ID");
        public final static Property FamilyName = new Property(3, String.class, "familyName", false, "FAMILY_NAME");
        public final static Property AdminId = new Property(4, String.class, "adminId", false, "ADMIN_ID");
        public final static Property UpdateN = new Property(5, Integer.class, "updateN", false, "UPDATE_N");
        /**
         * createTime and lastUpdateTime are Date properties, but bindValues stores them in INTEGER
         * columns as epoch milliseconds.
         */
        public final static Property CreateTime = new Property(6, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property Signature = new Property(7, String.class, "signature", false, "SIGNATURE");
        public final static Property HeadIco = new Property(8, String.class, "headIco", false, "HEAD_ICO");
        public final static Property LastUpdateTime = new Property(9, java.util.Date.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
    }


    public FamilyDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Like the one-argument form, but also passes the owning DaoSession up to AbstractDao.
     */
    public FamilyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both the table and the index. With ifNotExists true, a repeat
        // call on an existing schema runs without error; with false, the CREATE TABLE statement
        // fails on a second call.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // One family row per login: FamilyManager saves a family parsed from JSON with a null id,
        // and insertOrReplace then replaces the login's old row through this unique index.
        db.execSQL("CREATE TABLE " + constraint + "'FAMILY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LOGIN_ID' TEXT," + // 1: loginId
                "'FAMILY_ID' INTEGER," + // 2: familyId
                "'FAMILY_NAME' TEXT," + // 3: familyName
                "'ADMIN_ID' TEXT," + // 4: adminId
                "'UPDATE_N' INTEGER," + // 5: updateN
                "'CREATE_TIME' INTEGER," + // 6: createTime
                "'SIGNATURE' TEXT," + // 7: signature
                "'HEAD_ICO' TEXT," + // 8: headIco
                "'LAST_UPDATE_TIME' INTEGER);"); // 9: lastUpdateTime
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FAMILY_LOGIN_ID " +
                "ON FAMILY" +
                " (LOGIN_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table is absent. SQLite drops the unique
        // index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAMILY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Family entity) {
        // Clearing first resets every parameter to NULL. Each field skipped below because it is
        // null is then written as SQL NULL, not a value left from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite picks the rowid and updateKeyAfterInsert copies it
        // back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String loginId = entity.getLoginId();
        if (loginId != null) {
            // A null loginId is stored as NULL. SQLite counts NULLs as distinct in a unique index,
            // so rows with no loginId never replace one another.
            stmt.bindString(2, loginId);
        }
 
        Integer familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindLong(3, familyId);
        }
 
        String familyName = entity.getFamilyName();
        if (familyName != null) {
            stmt.bindString(4, familyName);
        }
 
        String adminId = entity.getAdminId();
        if (adminId != null) {
            stmt.bindString(5, adminId);
        }
 
        Integer updateN = entity.getUpdateN();
        if (updateN != null) {
            stmt.bindLong(6, updateN);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Stored as milliseconds since the epoch; for example, a Date one second after the
            // epoch becomes 1000. readEntity rebuilds it with new Date(long).
            stmt.bindLong(7, createTime.getTime());
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(8, signature);
        }
 
        String headIco = entity.getHeadIco();
        if (headIco != null) {
            stmt.bindString(9, headIco);
        }
 
        java.util.Date lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindLong(10, lastUpdateTime.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first, so a NULL _id comes back as null rather than whatever getLong
        // returns for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Family readEntity(Cursor cursor, int offset) {
        // Builds a new Family from ten columns starting at offset, the position of this table's
        // first column in the cursor, so rows with other columns in front can be read too. Each
        // column is null-checked, so SQL NULL becomes a null field.
        Family entity = new Family( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loginId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // familyId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // familyName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adminId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // updateN
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // signature
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // headIco
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)) // lastUpdateTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Family entity, int offset) {
        // Refills an existing entity using the same columns and conversions as the constructor
        // path above, so both must track any column change.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoginId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFamilyId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFamilyName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdminId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdateN(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setSignature(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHeadIco(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastUpdateTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Family entity, long rowId) {
        // Receives the rowid SQLite assigned on insert and stores it in the entity, so later
        // updates and deletes can address the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Family entity) {
        // Returns null both for a null entity and for an entity whose id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because Family has setters, which the refill form of readEntity and
        // updateKeyAfterInsert depend on.
        return true;
    }
    
}

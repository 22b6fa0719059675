/*
 * Maps NormalMember entities to the SQLite table NORMAL_MEMBER through greenDAO's AbstractDao.
 * createTable builds the table plus a unique index on the pair (LOGIN_ID, MEMBER_ID), and
 * dropTable removes both. bindValues fills a prepared statement from an entity, and readKey and
 * the two readEntity methods rebuild or refill an entity from a cursor row. One column order ties
 * together the Properties ordinals, the CREATE TABLE text, the bind indexes (ordinal plus one) and
 * the cursor positions (offset plus ordinal), so a column change must touch all four.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table NORMAL_MEMBER.
 */
public class NormalMemberDao extends AbstractDao<NormalMember, Long> {

    public static final String TABLENAME = "NORMAL_MEMBER";

    /**
     * Properties of entity NormalMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is INTEGER PRIMARY KEY, SQLite's rowid alias, so an insert that binds no id gets a
         * fresh key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LoginId = new Property(1, String.class, "loginId", false, "LOGIN_ID");
        public final static Property MemberId = new Property(2, Integer.class, "memberId", false, "MEMBER_ID");
        public final static Property HeadIco = new Property(3, String.class, "headIco", false, "HEAD_ICO");
        public final static Property Birthday = new Property(4, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Height = new Property(5, Float.class, "height", false, "HEIGHT");
        public final static Property Weight = new Property(6, Float.class, "weight", false, "WEIGHT");
        public final static Property Sex = new Property(7, Integer.class, "sex", false, "SEX");
        public final static Property Signature = new Property(8, String.class, "signature", false, "SIGNATURE");
    }


    public NormalMemberDao(DaoConfig config) {
        super(config);
    }
    
    public NormalMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is used for both the table and the unique index, so with ifNotExists
        // true a repeated call leaves the existing table and index in place.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // One row per (LOGIN_ID, MEMBER_ID): members built from JSON or from the scale have a
        // null id, and insertOrReplace then replaces the stored row through this unique index.
        db.execSQL("CREATE TABLE " + constraint + "'NORMAL_MEMBER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LOGIN_ID' TEXT," + // 1: loginId
                "'MEMBER_ID' INTEGER," + // 2: memberId
                "'HEAD_ICO' TEXT," + // 3: headIco
                "'BIRTHDAY' TEXT," + // 4: birthday
                "'HEIGHT' REAL," + // 5: height
                "'WEIGHT' REAL," + // 6: weight
                "'SEX' INTEGER," + // 7: sex
                "'SIGNATURE' TEXT);"); // 8: signature
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_NORMAL_MEMBER_LOGIN_ID_MEMBER_ID " +
                "ON NORMAL_MEMBER" +
                " (LOGIN_ID,MEMBER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the unique index together with the table. With ifExists false, a missing
        // table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NORMAL_MEMBER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NormalMember entity) {
        // Resets every parameter to NULL, so fields skipped below because they are null become SQL
        // NULL instead of keeping a value from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String loginId = entity.getLoginId();
        if (loginId != null) {
            // A null loginId or memberId is stored as NULL. SQLite treats NULLs as distinct in a
            // unique index, so such rows never collide with or replace one another.
            stmt.bindString(2, loginId);
        }
 
        Integer memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindLong(3, memberId);
        }
 
        String headIco = entity.getHeadIco();
        if (headIco != null) {
            stmt.bindString(4, headIco);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(5, birthday);
        }
 
        Float height = entity.getHeight();
        if (height != null) {
            // The Float widens exactly to a double for the REAL column, and readEntity narrows it
            // back with getFloat, so any Float, such as 65.5f, comes back unchanged.
            stmt.bindDouble(6, height);
        }
 
        Float weight = entity.getWeight();
        if (weight != null) {
            stmt.bindDouble(7, weight);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(8, sex);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(9, signature);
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
    public NormalMember readEntity(Cursor cursor, int offset) {
        // Builds a NormalMember from nine columns starting at offset, the position of this table's
        // first column in the cursor, and null-checks each column so that SQL NULL becomes a null
        // field.
        NormalMember entity = new NormalMember( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loginId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // memberId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // headIco
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // birthday
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // height
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // weight
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sex
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // signature
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NormalMember entity, int offset) {
        // Refills an existing entity with the same column order and conversions as the constructor
        // path, so both must change along with the columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoginId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMemberId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setHeadIco(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBirthday(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeight(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setWeight(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setSex(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSignature(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NormalMember entity, long rowId) {
        // Receives the rowid SQLite assigned on insert and stores it in the entity, so later
        // updates and deletes can address the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NormalMember entity) {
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
        // True because NormalMember has setters, which the refill form of readEntity and
        // updateKeyAfterInsert use.
        return true;
    }
    
}

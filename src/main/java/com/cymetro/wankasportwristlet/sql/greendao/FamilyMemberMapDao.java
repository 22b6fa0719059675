/*
 * Maps FamilyMemberMap entities to and from the FAMILY_MEMBER_MAP table for greenDAO. Properties
 * fixes each field's ordinal and column name, and createTable and dropTable supply the statements
 * DaoMaster runs. bindValues, readKey and both readEntity methods must keep the same column order,
 * because writes bind at ordinal plus one and reads use offset plus ordinal. After an insert,
 * updateKeyAfterInsert copies the SQLite row id into the entity.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table FAMILY_MEMBER_MAP.
 */
public class FamilyMemberMapDao extends AbstractDao<FamilyMemberMap, Long> {

    public static final String TABLENAME = "FAMILY_MEMBER_MAP";

    /**
     * Properties of entity FamilyMemberMap.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position in the cursor and in the CREATE statement.
         * Reordering here without matching changes to bindValues, both readEntity methods and
         * createTable would read values into the wrong fields.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LoginId = new Property(1, String.class, "loginId", false, "LOGIN_ID");
        public final static Property MemberType = new Property(2, Integer.class, "memberType", false, "MEMBER_TYPE");
        public final static Property MemberId = new Property(3, Integer.class, "memberId", false, "MEMBER_ID");
        public final static Property FamilyId = new Property(4, Integer.class, "familyId", false, "FAMILY_ID");
        public final static Property JoinTime = new Property(5, java.util.Date.class, "joinTime", false, "JOIN_TIME");
        public final static Property NickName = new Property(6, String.class, "nickName", false, "NICK_NAME");
        public final static Property WeightHigh = new Property(7, Float.class, "weightHigh", false, "WEIGHT_HIGH");
        public final static Property WeightLow = new Property(8, Float.class, "weightLow", false, "WEIGHT_LOW");
        public final static Property NeedObtainHistoryData = new Property(9, Boolean.class, "needObtainHistoryData", false, "NEED_OBTAIN_HISTORY_DATA");
    }


    public FamilyMemberMapDao(DaoConfig config) {
        super(config);
    }
    
    public FamilyMemberMapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both the table and the index, so passing true makes the whole
        // call repeatable on an existing database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FAMILY_MEMBER_MAP' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LOGIN_ID' TEXT," + // 1: loginId
                "'MEMBER_TYPE' INTEGER," + // 2: memberType
                "'MEMBER_ID' INTEGER," + // 3: memberId
                "'FAMILY_ID' INTEGER," + // 4: familyId
                "'JOIN_TIME' INTEGER," + // 5: joinTime
                "'NICK_NAME' TEXT," + // 6: nickName
                "'WEIGHT_HIGH' REAL," + // 7: weightHigh
                "'WEIGHT_LOW' REAL," + // 8: weightLow
                "'NEED_OBTAIN_HISTORY_DATA' INTEGER);"); // 9: needObtainHistoryData
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FAMILY_MEMBER_MAP_LOGIN_ID_MEMBER_TYPE_MEMBER_ID " +
                "ON FAMILY_MEMBER_MAP" +
                " (LOGIN_ID,MEMBER_TYPE,MEMBER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAMILY_MEMBER_MAP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FamilyMemberMap entity) {
        // Resetting first matters because the compiled statement is reused. A null field skips its
        // bind, and without this reset that parameter would keep the previous entity's value
        // instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so each bind index is the property ordinal plus one.
            // A null id leaves _id unbound, and because _id is INTEGER PRIMARY KEY, SQLite then
            // assigns the next row id.
            stmt.bindLong(1, id);
        }
 
        String loginId = entity.getLoginId();
        if (loginId != null) {
            stmt.bindString(2, loginId);
        }
 
        Integer memberType = entity.getMemberType();
        if (memberType != null) {
            stmt.bindLong(3, memberType);
        }
 
        Integer memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindLong(4, memberId);
        }
 
        Integer familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindLong(5, familyId);
        }
 
        java.util.Date joinTime = entity.getJoinTime();
        if (joinTime != null) {
            // Dates are stored as epoch milliseconds in an INTEGER column and rebuilt with new
            // Date(long) when read back.
            stmt.bindLong(6, joinTime.getTime());
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(7, nickName);
        }
 
        Float weightHigh = entity.getWeightHigh();
        if (weightHigh != null) {
            stmt.bindDouble(8, weightHigh);
        }
 
        Float weightLow = entity.getWeightLow();
        if (weightLow != null) {
            stmt.bindDouble(9, weightLow);
        }
 
        Boolean needObtainHistoryData = entity.getNeedObtainHistoryData();
        if (needObtainHistoryData != null) {
            // Booleans are stored as 1 or 0, and reads turn any non-zero value back into true.
            stmt.bindLong(10, needObtainHistoryData ? 1l: 0l);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start partway through a wider cursor. A NULL _id yields
        // a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FamilyMemberMap readEntity(Cursor cursor, int offset) {
        // Constructor arguments must follow the column ordinals. Each column is checked with
        // isNull first, so SQL NULL becomes a null field rather than 0 or false.
        FamilyMemberMap entity = new FamilyMemberMap(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loginId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // memberType
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // memberId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // familyId
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // joinTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nickName
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // weightHigh
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // weightLow
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // needObtainHistoryData
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FamilyMemberMap entity, int offset) {
        // Overwrites every field of the given entity, setting a field back to null whenever its
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoginId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMemberType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMemberId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setFamilyId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setJoinTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setNickName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWeightHigh(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setWeightLow(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setNeedObtainHistoryData(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FamilyMemberMap entity, long rowId) {
        // rowId is the value SQLite assigned to _id, and writing it back lets later updates and
        // deletes find this row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FamilyMemberMap entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that entities can be changed in place, which is what
        // the three-argument readEntity does.
        return true;
    }

}

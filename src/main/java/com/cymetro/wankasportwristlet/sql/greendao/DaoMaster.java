/*
 * Sets up the SQLite schema for six entity tables and hands out sessions over one open database.
 * The static create and drop methods run each table's DAO statements in the same fixed order.
 * OpenHelper ties them to Android's create and upgrade callbacks through SCHEMA_VERSION. The
 * constructor registers each DAO class, and newSession builds per-session configs from
 * daoConfigMap.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this value with the version stored in the database file, and a
     * mismatch triggers onUpgrade, so raising it is how schema changes reach databases already on
     * a device.
     */
    public static final int SCHEMA_VERSION = 36;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DaySummaryDao.createTable(db, ifNotExists);
        GpsPointDao.createTable(db, ifNotExists);
        GpsDaySummaryDao.createTable(db, ifNotExists);
        FamilyDao.createTable(db, ifNotExists);
        NormalMemberDao.createTable(db, ifNotExists);
        FamilyMemberMapDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DaySummaryDao.dropTable(db, ifExists);
        GpsPointDao.dropTable(db, ifExists);
        GpsDaySummaryDao.dropTable(db, ifExists);
        FamilyDao.dropTable(db, ifExists);
        NormalMemberDao.dropTable(db, ifExists);
        FamilyMemberMapDao.dropTable(db, ifExists);
    }

    /**
     * Leaves onUpgrade to subclasses, so a concrete helper must decide how data moves between
     * schema versions.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only when the database has no stored version yet;
            // without IF NOT EXISTS, a table that already exists makes this throw.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all tables on upgrade!
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // All rows in all six tables are lost here. IF EXISTS lets the upgrade go on even when
            // some table was never created, and onCreate then rebuilds the current schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DaySummaryDao.class);
        registerDaoClass(GpsPointDao.class);
        registerDaoClass(GpsDaySummaryDao.class);
        registerDaoClass(FamilyDao.class);
        registerDaoClass(NormalMemberDao.class);
        registerDaoClass(FamilyMemberMapDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}

/*
 * Holds the column names and the SQLite create statement for a device sport table whose primary
 * key is time and username together.
 */
package com.cymetro.wankasportwristlet.sql.table;

/**
 * 设备运动表
 *
 */
public class DevSportDataDao {

    public static final String TABLENAME = "devsportdatadao";

    public static final String TYPE = "type";
    public static final String TIME = "time";
    public static final String STEPS = "steps";
    public static final String CALORIES = "calories";
    public static final String DISTANCE = "distance";
    public static final String SUSTAINMINS = "sustainmins";
    public static final String USERNAME = "username";
    public static final String ISUPLOAD = "isupload";
    public static final String SPARE = "spare";

    // 以time和username作为组合主键
    String CREATE_TABLE_SQL = "create table if not exists " + TABLENAME + "( "
            + TYPE + " integer, "
            + TIME + " varchar(20) not null, "
            + STEPS + " integer, "
            + CALORIES + " integer, "
            + DISTANCE + " integer, "
            + SUSTAINMINS + " integer, "
            + USERNAME + " varchar(50) not null, "
            + ISUPLOAD + " integer, "
            + SPARE + " varchar, PRIMARY KEY ( "
            + TIME + ", "
            + USERNAME + ") "
            + ")";
}

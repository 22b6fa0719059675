/*
 * Holds table and column names, plus SQL builders, for three tables: individual weight records and
 * per-day and per-month averages of them. DbHelper runs the create strings when it builds the
 * schema, and its upgrade code uses the names and the drop strings. Each builder joins the column
 * constants with their SQLite types. Renaming a constant therefore changes both the DDL and any
 * code that uses the constant, but it leaves tables already on disk unchanged.
 */
package com.cymetro.wankasportwristlet.sql;

public class TableHelper {
    /**
     * DbHelper also uses this name to check whether the table exists before altering it.
     */
    public static final String TB_WEIGHT_INFO = "weight_info";
    public static final String TB_DAY_COUNT_INFO = "day_count_info";
    public static final String TB_MONTH_COUNT_INFO = "month_count_info";

    /**
     * Column names for weight_info, which holds one row per stored weight record.
     */
    public static class WeightInfo {
        public static final String USER_ID = "user_id";

        public static final String USER_TYPE = "user_type";
        public static final String BMI = "bmi";
        public static final String WEIGHT = "weight";
        public static final String FAT = "fat";
        public static final String WET = "wet";
        public static final String SKELETON = "skeleton";
        public static final String MUSCLE = "muscle";
        public static final String ENTRAILS_FAT = "entrails_fat";
        public static final String CALORIE = "calorie";
        public static final String TIME = "time";
        public static final String IS_UPLOAD = "is_upload";
        /**
         * The upgrade from version 32 adds this column to existing tables and newCreateTableString
         * builds it into new ones, so both paths end with the same column.
         */
        public static final String FLAG = "flag";

        /**
         * Declared with AUTOINCREMENT, so SQLite does not reuse row ids after deletes.
         */
        public static final String _ID = "_id";


        /**
         * Produces 'create table if not exists weight_info (_id integer primary key
         * autoincrement,user_id integer,user_type integer,weight double,...,flag Integer)';
         * because of if not exists, editing the column list only affects databases where the table
         * is created fresh.
         */
        public static String newCreateTableString() {

            // 512 is only the starting capacity, and the buffer grows if the statement is longer.
            StringBuffer sql = new StringBuffer(512);
            sql.append("create table if not exists ").append(TB_WEIGHT_INFO).append(" (").append(_ID).append(" ").append
                    ("integer primary key autoincrement").append(",").append(USER_ID).append(" ").append("integer")
                    .append(",").append(USER_TYPE).append(" ").append("integer").append(",").append(WEIGHT).append
                    (" ").append("double").append(",").append(FAT).append(" ").append("double").append(",").append
                    (WET).append(" ").append("double").append(",").append(SKELETON).append(" ").append("double")
                    .append(",").append(MUSCLE).append(" ").append("double").append(",").append(ENTRAILS_FAT).append
                    (" ").append("double").append(",").append(CALORIE).append(" ").append("double").append(",")
                    .append(BMI).append(" ").append("double").append(",").append(TIME).append(" ").append("integer")
                    .append(",").append(IS_UPLOAD).append(" ").append("integer").append(",").append(FLAG).append(" ").append("Integer").append(")");

            return sql.toString();
        }

        /**
         * Builds 'DROP TABLE IF EXISTS weight_info', which does nothing when the table is absent.
         */
        public static String newDeleteTableString() {
            StringBuffer sql = new StringBuffer(64);
            sql.append("DROP TABLE IF EXISTS ").append(TB_WEIGHT_INFO);
            return sql.toString();
        }

    }

    /**
     * Columns for day_count_info, which holds one row of averaged body values per user, user type
     * and day.
     */
    public static class DayCountInfo {
        /**
         * This column is a plain integer, not the key, so it gets no automatic value and may
         * repeat across rows.
         */
        public static final String _ID = "_id";
        // 统计days 的日期
        public static final String TIME = "time";
        public static final String USER_ID = "user_id";
        public static final String USER_TYPE = "user_type";
        // 平均体重
        public static final String AVERAGE_WEIGHT = "average_weight";
        // 脂肪量体重
        public static final String AVERAGE_FAT = "average_fat";
        //  体水份
        public static final String AVERAGE_WET = "average_wet";
        // 骨骼量 体重
        public static final String AVERAGE_SKELETON = "average_skeleton";
        // 肌肉量体重
        public static final String AVERAGE_MUSCLE = "average_muscle";
        // 内脏脂肪
        public static final String AVERAGE_ENTRAILS_FAT = "average_entrails_fat";
        // 卡路里
        public static final String AVERAGE_CALORIE = "average_calorie";
        public static final String AVERAGE_BMI = "average_bmi";
        /**
         * Declared not null in the table, so every insert has to supply a value for it.
         */
        public static final String IS_COUNT = "is_count";

        /**
         * Produces 'create table if not exists day_count_info (_id integer,user_id
         * integer,...,is_count integer not null,primary key(user_id,time,user_type))'; a second
         * row for the same user, time and user type violates the key.
         */
        public static String newCreateTableString() {

            StringBuffer sql = new StringBuffer(512);
            sql.append("create table if not exists ").append(TB_DAY_COUNT_INFO).append(" (").append(_ID).append(" ").append
                    ("integer").append(",").append(USER_ID).append(" ").append("integer")
                    .append(",").append(USER_TYPE).append(" ").append("integer").append(",").append(AVERAGE_WEIGHT)
                    .append
                            (" ").append("double").append(",").append(AVERAGE_FAT).append(" ").append("double").append
                            (",").append
                            (AVERAGE_WET).append(" ").append("double").append(",").append(AVERAGE_SKELETON).append(" ")
                    .append
                            ("double")
                    .append(",").append(AVERAGE_MUSCLE).append(" ").append("double").append(",").append
                            (AVERAGE_ENTRAILS_FAT).append
                            (" ").append("double").append(",").append(AVERAGE_CALORIE).append(" ").append("double")
                    .append(",")
                    .append(AVERAGE_BMI).append(" ").append("double").append(",").append(TIME).append(" ").append
                    ("integer").append(",").append(IS_COUNT).append(" ").append("integer not null").append(",")
                    .append("primary key(").append(USER_ID).append(",").append(TIME).append(",").append(USER_TYPE)
                    .append(")").append(")");

            return sql.toString();
        }

        /**
         * DbHelper runs this during upgrades from versions 25 to 33, so that its closing onCreate
         * rebuilds the table with the current columns.
         */
        public static String newDeleteTableString() {
            StringBuffer sql = new StringBuffer(64);
            sql.append("DROP TABLE IF EXISTS ").append(TB_DAY_COUNT_INFO);
            return sql.toString();
        }


    }

    /**
     * Same columns and key as DayCountInfo, stored in month_count_info, with time holding the
     * month that is averaged.
     */
    public static class MonthCountInfo {
        public static final String _ID = "_id";
        // 统计 month 的日期
        public static final String TIME = "time";
        public static final String USER_ID = "user_id";
        public static final String USER_TYPE = "user_type";
        // 平均体重
        public static final String AVERAGE_WEIGHT = "average_weight";
        // 脂肪量体重
        public static final String AVERAGE_FAT = "average_fat";
        //  体水份
        public static final String AVERAGE_WET = "average_wet";
        // 骨骼量 体重
        public static final String AVERAGE_SKELETON = "average_skeleton";
        // 肌肉量体重
        public static final String AVERAGE_MUSCLE = "average_muscle";
        // 内脏脂肪
        public static final String AVERAGE_ENTRAILS_FAT = "average_entrails_fat";
        // 卡路里
        public static final String AVERAGE_CALORIE = "average_calorie";
        public static final String AVERAGE_BMI = "average_bmi";
        public static final String IS_COUNT = "is_count";

        /**
         * Builds the same statement as DayCountInfo, aimed at month_count_info, so the two
         * builders have to be kept in step when columns change.
         */
        public static String newCreateTableString() {

            StringBuffer sql = new StringBuffer(512);
            sql.append("create table if not exists ").append(TB_MONTH_COUNT_INFO).append(" (").append(_ID).append(" ").append
                    ("integer").append(",").append(USER_ID).append(" ").append("integer")
                    .append(",").append(USER_TYPE).append(" ").append("integer").append(",").append(AVERAGE_WEIGHT)
                    .append
                            (" ").append("double").append(",").append(AVERAGE_FAT).append(" ").append("double").append
                            (",").append
                            (AVERAGE_WET).append(" ").append("double").append(",").append(AVERAGE_SKELETON).append(" ")
                    .append
                            ("double")
                    .append(",").append(AVERAGE_MUSCLE).append(" ").append("double").append(",").append
                            (AVERAGE_ENTRAILS_FAT).append
                            (" ").append("double").append(",").append(AVERAGE_CALORIE).append(" ").append("double")
                    .append(",")
                    .append(AVERAGE_BMI).append(" ").append("double").append(",").append(TIME).append(" ").append
                    ("integer").append(",").append(IS_COUNT).append(" ").append("integer not null").append(",")
                    .append("primary key(").append(USER_ID).append(",").append(TIME).append(",").append(USER_TYPE)
                    .append(")").append(")");

            return sql.toString();
        }

        /**
         * Runs in the same upgrade step as the drop of the day table.
         */
        public static String newDeleteTableString() {
            StringBuffer sql = new StringBuffer(64);
            sql.append("DROP TABLE IF EXISTS ").append(TB_MONTH_COUNT_INFO);
            return sql.toString();
        }


    }
}

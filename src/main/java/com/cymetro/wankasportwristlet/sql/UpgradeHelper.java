/*
 * Drops a fixed list of older tables by name, and IF EXISTS turns any absent name into a no-op.
 * DbHelper calls it for old versions outside 25–50, then its onCreate recreates the tables empty.
 */
package com.cymetro.wankasportwristlet.sql;

import android.database.sqlite.SQLiteDatabase;

public class UpgradeHelper {

    public static void delteOldTable(SQLiteDatabase db){
        String[] deletes = new String[]{"chat", "chatmsg",
                  "sleepinfo",
                "sportinfo","processes","friends","groups","sportsections",
                "sleepinfo", "sportinfo", "user_info","user_relation","circle","activityforcicle","chatMessages","systemNotice",
                "GPS_POINT","DAY_SUMMARY"};
        for (String name : deletes) {
            db.execSQL("drop table if exists "+name);
        }
    }
}

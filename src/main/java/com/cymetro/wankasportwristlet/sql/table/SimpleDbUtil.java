package com.cymetro.wankasportwristlet.sql.table;

import android.content.ContentValues;

import com.cymetro.wankasportwristlet.sql.DbHelper;

import java.util.ArrayList;

/**
 * Small helpers for the hand-built tables.
 */
public class SimpleDbUtil {

    /**
     * Writes values into every row of table whose _id is in ids, in one statement, e.g. ids
     * [3, 7] updates "_id in (?,?)". Returns the number of rows changed; no ids change nothing.
     */
    public static int updateInAll(String table, ContentValues values, ArrayList<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        StringBuilder where = new StringBuilder("_id in (");
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids.get(i));
        }
        where.append(")");
        return DbHelper.getDb().update(table, values, where.toString(), args);
    }
}

/*
 * Helpers that build SQLite selection arguments and probe the schema of an open database.
 */
package com.cymetro.wankasportwristlet.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqlUtil {

    /** Selection arguments from any values, e.g. newString(5, 0.5) gives {"5", "0.5"}. */
    public static String[] newString(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // String.valueOf turns a null element into the text "null", not a SQL NULL.
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    public static Double[] newDouble(double[] values) {
        Double[] result = new Double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    public static boolean isExistsTable(String table, SQLiteDatabase db) {
        // Looks the name up in sqlite_master with type 'table', so a view or index with that name
        // does not count.
        Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            // Closed in finally so the cursor is released even when reading it throws.
            cursor.close();
        }
    }
}

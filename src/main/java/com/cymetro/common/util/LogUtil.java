package com.cymetro.common.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    private static final String TAG = "LogUtil";

    /**
     * Logs objs joined by spaces, tagged with the class, method and line of the stack frame at
     * stackIndex (the caller the log is about). toFile also appends the line to the cache file
     * log/&lt;tag or "log"&gt;.txt. A priority below Log.VERBOSE logs at INFO.
     */
    public static void print(String tag, int priority, boolean toFile, int stackIndex, Object... objs) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement caller = stack[Math.min(Math.max(stackIndex, 0), stack.length - 1)];
        String where = caller.getFileName() + ":" + caller.getLineNumber() + " " + caller.getMethodName();
        String msg = array2Str(objs);
        String logTag = tag == null || tag.isEmpty() ? where : tag + " " + where;
        Log.println(priority < Log.VERBOSE ? Log.INFO : priority, logTag, msg);
        if (toFile) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            File file = new File(StorageUtils.getCacheDir("log"),
                    (tag == null || tag.isEmpty() ? "log" : tag) + ".txt");
            str2File("\n" + time + " " + where + "\t" + msg, file);
        }
    }

    /** The objects joined by spaces; arrays show their elements, throwables their stack. */
    public static String array2Str(Object... objs) {
        if (objs == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < objs.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            Object obj = objs[i];
            if (obj instanceof Object[]) {
                sb.append(Arrays.deepToString((Object[]) obj));
            } else if (obj instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) obj));
            } else {
                sb.append(obj);
            }
        }
        return sb.toString();
    }

    /** Appends text to file (UTF-8), making its folder; false when it cannot be written. */
    public static boolean str2File(String text, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(text);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot close " + file, e);
                }
            }
        }
    }

    /** The intent with its extras, e.g. "Intent { act=X } {count=2}". */
    public static String intent2Str(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            sb.append(" {");
            boolean first = true;
            for (String key : extras.keySet()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(key).append('=').append(extras.get(key));
            }
            sb.append('}');
        }
        return sb.toString();
    }
}

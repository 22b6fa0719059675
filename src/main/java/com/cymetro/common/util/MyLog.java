package com.cymetro.common.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Date;

public class MyLog {

    public static final boolean DEBUG = false;
    public static final String PATH = "/cymetro_log_debug";


    public static MyLog i(String TAG, String content) {
        android.util.Log.i(TAG, content);
        writeFileSdcard(content, 1);
        Log.d("qa", "");
        return null;
    }

    public static MyLog i(String TAG, String TYPE, String content) {
        android.util.Log.i(TAG, TYPE + ":" + content);
        writeFileSdcard(TYPE + ":" + content, 1);
        return null;
    }

    public static MyLog e(String TAG, String content) {
        android.util.Log.e(TAG, content);
        writeFileSdcard(content, 2);
        return null;
    }

    public static MyLog e(String TAG, String TYPE, String content) {
        android.util.Log.e(TAG, TYPE + ":" + content);
        writeFileSdcard(TYPE + ":" + content, 2);
        return null;
    }

    public static MyLog d(String TAG, String content) {
        android.util.Log.d(TAG, content);
        writeFileSdcard(content, 1);
        return null;
    }

    public static MyLog d(String TAG, String TYPE, String content) {
        android.util.Log.d(TAG, TYPE + ":" + content);
        writeFileSdcard(TYPE + ":" + content, 1);
        return null;
    }


    public static void o(String content) {
        StringBuilder sb = currentInfo();
        sb.append(content);
        writeFileSdcard(sb.toString(), 3);
    }

    public static void print(String content) {
    }

    public static StringBuilder currentInfo() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StackTraceElement info = stackTrace[3];

        String[] namePath = new String[]{
                Thread.currentThread().getName(),
                info.getClassName().substring(info.getClassName().lastIndexOf('.') + 1),
                info.getMethodName()
        };

        StringBuilder sb = new StringBuilder();
        for (String str : namePath) {
            sb.append(str).append(' ');
        }
        for (int i = sb.length(); i < 71; i++) {
            sb.append(' ');
        }

        return sb;
    }

    static public void writeFileSdcard(String message, int type) {

        if (type >= 6) {
            try {
                String fileName = "";
                boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
                if (sdCardExist) {
                    File rootDir = StorageUtils.getDir(true, true);
                    if (type == 2) {//error log
                        fileName = rootDir + PATH + "/logerr/" + new Date().toString().replace(" ", "").replace(":", "").replace("-", "") + ".log";
                    } else if (type == 1) {//infomation log
                        fileName = rootDir + PATH + "/loginfo/" + new Date().toString().replace(" ", "").replace(":", "").replace("-", "") + ".log";
                    } else if (type == 3) {
                        fileName = rootDir + PATH + "/logdebug/debug.log";
                    } else if (type == 4) {
                        fileName = rootDir + PATH + "/notice/debug.log";
                    } else if (type == 5) {
                        fileName = rootDir + PATH + "/logdebug/blueTeethDebug.log";
                    } else if (type == 6) {
                        fileName = rootDir + "/db/sleep.txt";// where DebugActivity clears it and ReadFileFromText reads it
                    } else if (type == 7) {
                        fileName = rootDir + PATH + "/db/sport.txt";
                    } else if (type == 8) {
                        fileName = rootDir + PATH + "/db/processsleep.txt";
                    }
                    LogUtil.str2File((type == 6 || type == 7 || type == 8 ? "\r\n" + message : ("\n" + new Date().toString() + "\t" + message)), new File(fileName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

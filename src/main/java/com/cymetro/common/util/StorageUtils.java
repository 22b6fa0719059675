package com.cymetro.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.cymetro.common.BaseApp;

import java.io.File;

public class StorageUtils {

    public static File getFileDir(String name) {
        return ensureDirExists(new File(getDir(false, true), name));
    }

    public static File getCacheDir(String name) {
        return ensureDirExists(new File(getDir(true, true), name));
    }

    /**
     * @param isCache     是否为缓存目录，在清除数据时被删除
     * @param isImportant 是否优先使用外部存储
     */
    public static File getDir(boolean isCache, boolean isImportant) {
        File dir = null;
        Context context = BaseApp.getApp();
        if (isImportant && hasExternalStorage()) {
            if (isCache) {
                dir = context.getExternalCacheDir();
            } else {
                dir = context.getExternalFilesDir(null);
            }
        }
        if (dir == null) {
            if (isCache) {
                dir = context.getCacheDir();
            } else {
                dir = context.getFilesDir();
            }
        }
        return dir;
    }

    public static boolean hasExternalStorage() {

        //判断SD卡是否存在

        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //判断手机权限
        int writePermission = BaseApp.getApp().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //有SD卡并且有权限返回true
        return Environment.MEDIA_MOUNTED.equals(state) && writePermission == PackageManager.PERMISSION_GRANTED;
    }

    public static File ensureDirExists(File dir) {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e("rd72", String.format("创建目录失败: %s", dir));
            }
        }
        return dir;
    }

}

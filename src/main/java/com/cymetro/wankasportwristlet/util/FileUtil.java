/*
 * Helpers for checking external storage, making parent directories, copying a file, reading a
 * whole file into memory, and closing or cancelling resources. IOExceptions are logged rather than
 * rethrown. copy and getByteArray pass their streams to close(Closeable) in a finally block, so
 * the streams are closed even after a failed read or write.
 */
package com.cymetro.wankasportwristlet.util;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Environment;

import com.cymetro.common.util.MyAsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * True only when the storage root is readable and the state is neither read-only nor
     * unmounted. Other states, such as removed, pass both state checks and depend on canRead
     * alone.
     */
    public static boolean isExternalStorageMounted() {
        boolean res = true;
        File file = Environment.getExternalStorageDirectory();

        res &= file.canRead();
        Boolean onlyRead = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        res &= !onlyRead;
        Boolean unMount = Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED);
        res &= !unMount;
        return res;
    }

    /**
     * Creates the parent directory of the given file, not the file itself, and returns true when
     * that parent already exists.
     */
    public static boolean createDir(File file) {
        boolean success = true;
        if (!file.getParentFile().exists()) {
            success = file.getParentFile().mkdirs();
        }
        return success;
    }

    /**
     * A missing input or a parent that cannot be created throws RuntimeException, while stream
     * errors are logged and return false. Data is copied in 1 KiB chunks.
     */
    public static boolean copy(File inFile, File outFile) {
        boolean success = false;

        if (!inFile.exists()) throw new RuntimeException("inFile不存在：" + inFile.getAbsolutePath());
        if (!createDir(outFile)) {
            throw new RuntimeException("创建outFile的父目录失败：" + outFile.getAbsolutePath());
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(inFile));
            bos = new BufferedOutputStream(new FileOutputStream(outFile));
            byte[] b = new byte[1024];
            int len;
            while ((len = bis.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            bos.flush();
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(bis);
            close(bos);
        }

        return success;
    }

    public static void close(Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sizes the buffer from available() and reads it in a single call. A null file, a missing
     * file, a short read or an IOException each give an empty array.
     */
    public static byte[] getByteArray(File file) {
        byte[] result = new byte[0];
        if (file != null) {
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                int len = bis.available();
                result = new byte[len];
                int len2 = bis.read(result);
                if (len != len2) {
                    return new byte[0];
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                result = new byte[0];
            } finally {
                close(bis);
            }
        }

        return result;
    }

    /**
     * Skips nulls and checks MyAsyncTask before Closeable, Dialog and AsyncTask, so each object
     * gets at most one action. Calls with a single Closeable resolve to the non-varargs overload
     * instead.
     */
    public static void close(Object... objs) {
        for (Object obj : objs) {
            if(obj == null)continue;
            if (obj instanceof MyAsyncTask) {
                ((MyAsyncTask) obj).cancel(true);
            } else if (obj instanceof Closeable) {
                try {
                    ((Closeable) obj).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (obj instanceof Dialog) {
                ((Dialog) obj).dismiss();
            } else if (obj instanceof AsyncTask) {
                ((AsyncTask) obj).cancel(true);
            }
        }

    }
}

/*
 * Crash reporter that installs itself as the default uncaught-exception handler, writes a report
 * text file, shows a toast and then kills the process. A report joins a message, the process and
 * thread ids, heap figures, cached device and app info and the full stack trace, and is saved
 * under a timestamped name in the error cache folder. Device info is gathered once from the
 * package manager and the Build fields, and setString adds extra keys to that same cached map.
 * init must run first, since it sets the context that the toast and the device info use.
 */
package com.cymetro.common.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.cymetro.common.util.LogUtil;
import com.cymetro.common.util.StorageUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 异常处理器，只要用于捕获程序异常，包括业务和手动代码抛出的异常
 */
public class AbnormalHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "AbnormalHandler";

    /**
     * 应用名称
     */
    public static final String DEVICE_INFO_APP_NAME = "appName";

    /**
     * 版本名
     */
    public static final String DEVICE_INFO_VERSION_NAME = "versionName";

    /**
     * 版本号
     */
    public static final String DEVICE_INFO_VERSION_CODE = "versionCode";

    /**
     * 格式化时间参数
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * 报告异常
     *
     * @param msg        元信息
     * @param thread     发生线程
     * @param ex         错误
     * @param deviceInfo 设备信息
     */
    public static void printThrowable(String msg, Thread thread, Throwable ex, Map<String, Object> deviceInfo) {
        // 打印到标准输出和错误输出
        ex.printStackTrace();
        // 更多信息
        StringBuffer sb = new StringBuffer(msg).append('\n');
        // The thread line is written as name/id.
        sb.append(String.format("Process=%s\nThread=%s/%s\n", Process.myPid(), thread.getName(), thread.getId()));
        // Byte counts divided by 1024 twice give megabytes, so a maxMemory of 268435456 prints as
        // max=256.00MB.
        sb.append(String.format("max=%.2fMB, total=%.2fMB, free=%.2fMB\n",
                Runtime.getRuntime().maxMemory() / 1024f / 1024f,
                Runtime.getRuntime().totalMemory() / 1024f / 1024f,
                Runtime.getRuntime().freeMemory() / 1024f / 1024f
        ));
        for (Map.Entry<String, Object> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        // 异常信息
        String stackTrackInfo = collectStackTraceInfo(ex);
        sb.append(stackTrackInfo);

        // 使用带时间的文件名，防止文件被覆盖
        try {
            String time = DATE_FORMAT.format(new Date());
            // 格式化名字
            String appName = (String) deviceInfo.get(DEVICE_INFO_APP_NAME);
            String versionName = (String) deviceInfo.get(DEVICE_INFO_VERSION_NAME);
            // The name is the app name, a dot, the version name, a dash and the timestamp, plus
            // .txt; a missing key prints as null, and a failed write is only logged.
            String fileName = String.format("%s.%s-%s.txt", appName, versionName, time);
            // 转化为文件
            LogUtil.str2File(sb.toString(), new File(StorageUtils.getCacheDir("error"), fileName));
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        }
    }

    /**
     * 收集异常信息
     *
     * @param ex 异常信息
     * @return 异常信息
     */
    private static String collectStackTraceInfo(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        // The stack trace of the outermost throwable already includes every cause in the chain.
        ex.printStackTrace(printWriter);
        printWriter.close();
        return writer.toString();
    }


    /**
     * 收集设备信息
     *
     * @param mContext 上下文
     * @return 设备信息
     */
    public static Map<String, Object> collectDeviceInfo(Context mContext) {
        // If the package lookup fails, the app name and version keys are simply absent from the
        // map.
        Map<String, Object> mDeviceInfo = new HashMap<>();
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                ApplicationInfo info = pi.applicationInfo;
                String mAppName = "";
                if (info != null) {
                    mAppName = info.loadLabel(mContext.getPackageManager()).toString();
                }
                mDeviceInfo.put(DEVICE_INFO_APP_NAME, mAppName);
                mDeviceInfo.put(DEVICE_INFO_VERSION_NAME, pi.versionName);
                mDeviceInfo.put(DEVICE_INFO_VERSION_CODE, pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }
        // Every declared field of Build is read reflectively with a null target, with arrays
        // turned into text; a field that cannot be read is logged and skipped, so one failure does
        // not stop the rest.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object o = field.get(null);
                if (o instanceof Object[]) {
                    o = Arrays.deepToString((Object[]) o);
                }
                mDeviceInfo.put(field.getName(), o);
                Log.d(TAG, field.getName() + " : " + o);
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect crash info", e);
            }
        }
        return mDeviceInfo;
    }

    /**
     * The handler installed before init, kept so that crashes this class does not handle can be
     * passed on.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private Map<String, Object> mDeviceInfo;
    /**
     * String resource for the crash toast; zero or less selects the built-in English text.
     */
    private int mToastErrorMsgId;

    /**
     * 初始化
     */
    public void init(Context ctx) {
        mContext = ctx;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public synchronized void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, which goes to the earlier
        // handler if there was one; every other case, and a null with no earlier handler, ends in
        // the delay and the process kill.
        if (!handleException(thread, ex) && mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            //Sleep一会后结束程序
            //来让线程停止一会是为了显示Toast信息给用户，然后Kill程序
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleException(Thread thread, Throwable ex) {
        if (ex == null)
            return false;
        new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on its thread, so this thread prepares one and loops to
                // keep the toast showing while uncaughtException sleeps.
                Looper.prepare();
                String text = mToastErrorMsgId > 0
                        ? mContext.getString(mToastErrorMsgId)
                        : "sorry, Application crashed, Will exit.";
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        // The throwable's own toString becomes the first line of the report.
        printThrowable(ex.toString(), thread, ex);
        return true;
    }

    /**
     * 打印异常
     *
     * @param msg
     * @param thread
     * @param ex
     */
    public void printThrowable(String msg, Thread thread, Throwable ex) {
        printThrowable(msg, thread, ex, getDeviceInfo());
    }

    /**
     * Collected lazily on first use and then reused, so it needs mContext from init; values added
     * through setString stay in every later report.
     */
    private Map<String, Object> getDeviceInfo() {
        if (mDeviceInfo == null) {
            mDeviceInfo = collectDeviceInfo(mContext);
        }
        return mDeviceInfo;
    }

    /**
     * 设置字符串
     *
     * @param key
     * @param value
     */
    public void setString(String key, String value) {
        getDeviceInfo().put(key, value);
    }

    public AbnormalHandler setToastErrorMsgId(int toastErrorMsgId) {
        mToastErrorMsgId = toastErrorMsgId;
        return this;
    }
}

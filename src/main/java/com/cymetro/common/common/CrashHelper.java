/*
 * Routes crash reporting to one of two back ends chosen once at init: the local AbnormalHandler,
 * or Crashlytics through Fabric. log and setString check whether the local handler exists and
 * otherwise call Crashlytics, so any calls made before init go to Crashlytics.
 */
package com.cymetro.common.common;

import android.content.Context;
import android.util.Log;

import com.cymetro.common.util.LogUtil;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * 捕获异常帮助类
 * 根据useLocalLog选择本地日志或Crashlytics捕获<p>
 *
 */
public class CrashHelper {

    /**
     * Non-null only when init chose local logging; whether it is set decides every later routing.
     */
    private static AbnormalHandler sAbnormalHandler;

    /**
     * 更新用户ID使用的key
     */
    public static final String KEY_USER_ID = "userId";

    private static final String TAG_SIMPLE = "simple";

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context, boolean useLocalLog, int toastErrorString) {
        if (useLocalLog) {
            sAbnormalHandler = new AbnormalHandler().setToastErrorMsgId(toastErrorString);
            sAbnormalHandler.init(context);
        } else {
            Fabric.with(context, new Crashlytics());
        }
    }

    /**
     * 发送异常日志
     * @param throwable {@link Throwable}
     * @param objs 其他元素
     */
    public static void log(Throwable throwable, Object... objs) {
        // The extra objects are joined into one message by LogUtil.array2Str and sent at error
        // level under the simple tag.
        log(Log.ERROR, TAG_SIMPLE, LogUtil.array2Str(objs), throwable);
    }

    /**
     * 发送异常日志
     *
     * @param priority     日志等级（如果小于0,就直接发送msg）
     * @param tag          日志类型
     * @param msg          日志消息
     * @param tr           {@link Throwable}
     */
    public static void log(int priority, String tag, String msg, Throwable tr) {
        String tagMsg = tag + ":" + msg;
        if (sAbnormalHandler != null) {
            // The index passed to LogUtil.print is one higher when the call came through
            // log(Throwable, Object...), which adds one call level.
            int steIndex = 4;
            // 补充参数
            if (TAG_SIMPLE.equals(tag)) {
                ++steIndex;
            }
            LogUtil.print("error", priority, true, steIndex, tagMsg);
            if (tr != null) {
                sAbnormalHandler.printThrowable(tagMsg, Thread.currentThread(), tr);
            }
        } else {
            // A negative priority sends only the joined tag and message text.
            if (priority < 0) {
                Crashlytics.log(tagMsg);
            } else {
                Crashlytics.log(priority, tag, msg);
            }
            if (tr != null) {
                Crashlytics.logException(tr);
            }
        }
    }

    public static void setString(String key, String value) {
        if (sAbnormalHandler != null) {
            sAbnormalHandler.setString(key, value);
        } else {
            // Under Crashlytics the userId key is sent as the user identifier rather than as a
            // plain string.
            if (KEY_USER_ID.equals(key)) {
                Crashlytics.setUserIdentifier(value);
            } else {
                Crashlytics.setString(key, value);
            }
        }
    }
}

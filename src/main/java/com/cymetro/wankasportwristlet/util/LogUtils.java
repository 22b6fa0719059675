/*
 * Declares error, info, debug, verbose and warning overloads that all have empty bodies. Every
 * call returns at once and produces no output. None of the methods read TAG or DEBUG.
 */
package com.cymetro.wankasportwristlet.util;

/**
 * 日志工具类
 */
public class LogUtils {
    private static final String TAG = "WankaSportWristlet";

    private static final boolean DEBUG = false;

    public static void e(Object msg) {
    }

    public static void e(String tag, Object msg) {
    }

    public static void e(String tag, Object msg, Throwable throwable) {
    }

    public static void i(Object msg) {
    }

    public static void i(String tag, Object msg) {
    }

    public static void i(String tag, Object msg, Throwable throwable) {
    }

    public static void d(String tag, Object msg) {
    }

    public static void d(Object msg) {
    }

    public static void v(Object msg) {
    }

    public static void v(String tag, Object msg) {
    }

    public static void w(Throwable throwable) {
    }

    public static void w(String tag, Throwable throwable) {
    }

    public static void w(String tag, Object msg, Throwable throwable) {
    }

}

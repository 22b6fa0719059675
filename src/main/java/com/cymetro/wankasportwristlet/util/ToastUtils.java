/*
 * Shows a toast from a plain string or a string resource, choosing a long or short duration from
 * showTime. Any exception from the toast call is caught and its stack trace printed.
 */
package com.cymetro.wankasportwristlet.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示工具类
 */
public class ToastUtils
{
    /**
     * A showTime of 1 shows a long toast, any other value a short one. Exceptions are printed and not
     * rethrown.
     */
    public static void toast(Context context,String text,int showTime) {
        try {
            if(showTime == Toast.LENGTH_LONG)
            {
                Toast.makeText(context,text,Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Works like the string variant, but the toast resolves resId itself; any value other than
     * LENGTH_LONG, including 0, gives a short toast.
     */
    public static void toast(Context context, int resId , int showTime) {
        try {
            if(showTime == Toast.LENGTH_LONG)
            {
                Toast.makeText(context,resId,Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(context,resId,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

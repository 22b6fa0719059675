package com.cymetro.wankasportwristlet.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示工具类
 */
public class ToastUtils
{
    /**
     * Both branches make the same call, so showTime has no effect. Exceptions are printed and not
     * rethrown.
     */
    public static void toast(Context context,String text,int showTime) {
        try {
            if(showTime == 1)
            {
                Toast.makeText(context,text,1000).show();
            }
            else
            {
                Toast.makeText(context,text,1000).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Behaves like the String overload, with the text taken from a resource id.
     */
    public static void toast(Context context, int resId , int showTime) {
        try {
            if(showTime == 1)
            {
                Toast.makeText(context,resId,1000).show();
            }
            else
            {
                Toast.makeText(context,resId,1000).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

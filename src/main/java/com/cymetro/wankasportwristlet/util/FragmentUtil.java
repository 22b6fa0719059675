package com.cymetro.wankasportwristlet.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.List;

public class FragmentUtil {


    public static List<Fragment> getFragments(FragmentManager fm){
        return fm.getFragments();
    }

    /**
     * Reads the private mActive field of the framework FragmentManager by reflection and returns
     * that same list object. Only a missing or inaccessible field gives null.
     */
    public static List<android.app.Fragment> getFragments(android.app.FragmentManager fm) {
        try {
            Field f = fm.getClass().getDeclaredField("mActive");
            f.setAccessible(true);
            List<android.app.Fragment> fragments = (List<android.app.Fragment>) f.get(fm);
            Log.i("getFragments", "" + fragments);
            return fragments;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}

package com.cymetro.wankasportwristlet.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FragmentUtil {


    public static List<Fragment> getFragments(FragmentManager fm){
        return fm.getFragments();
    }

    /**
     * Reads the private mActive field of the framework FragmentManager by reflection: the same list
     * object up to API 23, a list of its values where it is a SparseArray (API 24 on). Only a
     * missing or inaccessible field gives null.
     */
    public static List<android.app.Fragment> getFragments(android.app.FragmentManager fm) {
        try {
            Field f = fm.getClass().getDeclaredField("mActive");
            f.setAccessible(true);
            Object active = f.get(fm);
            List<android.app.Fragment> fragments = active instanceof SparseArray ? new ArrayList<android.app.Fragment>() : (List<android.app.Fragment>) active;
            for (int i = 0; active instanceof SparseArray && i < ((SparseArray) active).size(); i++) {
                fragments.add((android.app.Fragment) ((SparseArray) active).valueAt(i));
            }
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

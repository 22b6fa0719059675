/*
 * Static wrappers that write, read, test and remove single keys in a caller-supplied
 * SharedPreferences. Each write or removal opens an Editor, applies one change and calls commit(),
 * which writes synchronously; its success result is dropped. Writers and the remover do nothing
 * when the key or preferences are null. Readers only print a stack trace in that case and then go
 * on to the lookup. Readers fall back to false, 0 or null when the key is absent.
 */
package com.cymetro.wankasportwristlet.util;

import android.content.SharedPreferences;

/**
 * 一个根据判断存储数据的类
 */
public class PerferencesUtils {
    private static String TAG = "PerferencesUtils";
    public static void editBoolPerferences(SharedPreferences sharedPreferences,String key, boolean value)  {
            // A null key or preferences object returns without writing, so the caller gets no sign
            // the value was not stored.
            if (key == null || sharedPreferences == null) {
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            // commit() blocks until the value is written; every edit method below repeats this
            // pattern.
            editor.commit();
    }

    public static void editFloatPerferences(SharedPreferences sharedPreferences,String key, float value)  {
            if (key == null || sharedPreferences == null) {
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(key, value);
            editor.commit();
    }

    public static void editIntPerferences(SharedPreferences sharedPreferences,String key, int value)  {
            if (key == null || sharedPreferences == null) {
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.commit();
    }

    public static void editLongPerferences(SharedPreferences sharedPreferences,String key, long value)  {
            if (key == null || sharedPreferences == null) {
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            editor.commit();
    }

    public static void editStringPerferences(SharedPreferences sharedPreferences,String key, String value)  {
            if (key == null || sharedPreferences == null) {
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
    }

    public static boolean getBoolPerferences(SharedPreferences sharedPreferences,String key)  {
        boolean result = false;
            // The check does not return: after printing the trace the lookup still runs, so null
            // sharedPreferences throws NullPointerException on the next line; the same holds for
            // each reader below.
            if (key == null || sharedPreferences == null) {
                try {
                    throw new Exception("has error in perferenceUtils");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result = sharedPreferences.getBoolean(key, false);
        return result;
    }

    public static float getFloatPerferences(SharedPreferences sharedPreferences,String key){
            if (key == null || sharedPreferences == null) {
                try {
                    throw new Exception("has error in perferenceUtils");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        // An absent key gives 0, indistinguishable from a stored 0; isContainsKey tells them
        // apart.
        float result = sharedPreferences.getFloat(key, 0);
        return result;
    }

    public static int getIntPerferences(SharedPreferences sharedPreferences,String key)  {
            if (key == null || sharedPreferences == null) {
                try {
                    throw new Exception("has error in perferenceUtils");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        int result = sharedPreferences.getInt(key, 0);
        return result;
    }

    public static long getLongPerferences(SharedPreferences sharedPreferences,String key) {
            if (key == null || sharedPreferences == null) {
                try {
                    throw new Exception("has error in perferenceUtils");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        long result = sharedPreferences.getLong(key, 0);
        return result;
    }

    public static String getStringPerferences(SharedPreferences sharedPreferences,String key) {
            if (key == null || sharedPreferences == null) {
                try {
                    throw new Exception("has error in perferenceUtils");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        // An absent key returns null, unlike the numeric readers' 0.
        String result = sharedPreferences.getString(key, null);
        return result;
    }

    public static boolean isContainsKey(SharedPreferences sharedPreferences,String key)  {
            if (key == null || sharedPreferences == null) {
                try {
                    throw new Exception("has error in perferenceUtils");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Tests presence only; reading a key with a getter of a different type than it was
            // stored with throws ClassCastException.
            boolean result = sharedPreferences.contains(key);
            return result;
    }


    public static void removePerferences(SharedPreferences sharedPreferences,String key)  {
            // Removing an absent key is harmless; commit still runs.
            if (key == null || sharedPreferences == null) {
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.commit();
    }
}

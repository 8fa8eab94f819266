/*
 * Stores and reads simple values in one private SharedPreferences file, named by a constant and
 * opened through the application instance on every call. Each save writes a single key with
 * commit(), which writes synchronously before it returns. Readers fall back to defaults: getString
 * maps a missing or empty value to null, getBoolean uses false, and getInt and getFloat use the
 * caller's default.
 */
package com.belmeza.blademap.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmeza.blademap.App;
import com.belmeza.blademap.Constant;

/**
 * Title:SharedPreferences工具类
 */
public class SharedPrefUtils {

    public static void saveString(String stringKey, String string) {
        SharedPreferences share = App.getInstance().getSharedPreferences(Constant.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        share.edit().putString(stringKey, string).commit();
    }

    public static void saveInt(String stringKey, int intValue) {
        SharedPreferences share = App.getInstance().getSharedPreferences(Constant.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        share.edit().putInt(stringKey, intValue).commit();

    }

    /**
     * longValue is unboxed for putLong, so a null argument throws NullPointerException;
     * saveBoolean behaves the same way.
     */
    public static void saveLong(String stringKey, Long longValue) {
        SharedPreferences share = App.getInstance().getSharedPreferences(Constant.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        share.edit().putLong(stringKey, longValue).commit();
    }

    public static void saveBoolean(String stringKey, Boolean booleanValue) {
        SharedPreferences share = App.getInstance().getSharedPreferences(Constant.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        share.edit().putBoolean(stringKey, booleanValue).commit();
    }


    public static String getString(String stringKey) {
        SharedPreferences share = App.getInstance().getSharedPreferences(Constant.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key and a stored empty string both read as "", so both come back as null and
        // cannot be told apart.
        String result = share.getString(stringKey, "");
        if ("".equals(result)) {
            result = null;
        }
        return result;
    }

    public static Boolean getBoolean(String stringKey) {
        Boolean result = false;
        SharedPreferences share = App.getInstance().getSharedPreferences(Constant.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // Absent keys read as false.
        result = share.getBoolean(stringKey, result);
        return result;
    }

    public static int getInt(String stringKey, int defInt) {
        SharedPreferences share = App.getInstance().getSharedPreferences(Constant.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return share.getInt(stringKey, defInt);
    }

    /**
     * As with any SharedPreferences getter, a key that was stored under another type throws
     * ClassCastException.
     */
    public static float getFloat(String stringKey, float defFloat) {
        SharedPreferences share = App.getInstance().getSharedPreferences(Constant.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return share.getFloat(stringKey, defFloat);
    }
}

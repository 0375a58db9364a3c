/*
 * Reads and writes single values in the private SharedPreferences file named by SMT_FILENAME. The
 * runtime type of the value or default given picks the typed setter or getter.
 */
package com.obbenix.h5.x5.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageUtils {
    public static String SMT_FILENAME = "smt_config";

    public StorageUtils() {
    }

    public static void setDataToSharePreferences(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SMT_FILENAME, Context.MODE_PRIVATE).edit();
        // Boolean, Float, Integer and Long use their typed setters. Anything else is cast to
        // String, so another type such as Double throws ClassCastException, and null stores a null
        // string, which SharedPreferences treats as removing the key.
        if(value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean)value).booleanValue());
        } else if(value instanceof Float) {
            editor.putFloat(key, ((Float)value).floatValue());
        } else if(value instanceof Integer) {
            editor.putInt(key, ((Integer)value).intValue());
        } else if(value instanceof Long) {
            editor.putLong(key, ((Long)value).longValue());
        } else {
            editor.putString(key, (String)value);
        }

        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        editor.apply();
    }

    public static Object getDataToSharePreferences(Context context, String key, Object defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SMT_FILENAME, Context.MODE_PRIVATE);
        Object result = null;
        // The default's type picks the getter; a null default or any other type returns null
        // without reading. A key stored under another type makes the typed getter throw
        // ClassCastException.
        if(defaultValue instanceof Boolean) {
            result = Boolean.valueOf(sharedPreferences.getBoolean(key, ((Boolean)defaultValue).booleanValue()));
        } else if(defaultValue instanceof Float) {
            result = Float.valueOf(sharedPreferences.getFloat(key, ((Float)defaultValue).floatValue()));
        } else if(defaultValue instanceof Integer) {
            result = Integer.valueOf(sharedPreferences.getInt(key, ((Integer)defaultValue).intValue()));
        } else if(defaultValue instanceof Long) {
            result = Long.valueOf(sharedPreferences.getLong(key, ((Long)defaultValue).longValue()));
        } else if(defaultValue instanceof String) {
            result = sharedPreferences.getString(key, (String)defaultValue);
        }

        return result;
    }

    public static void removeDataToSharePreferences(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SMT_FILENAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    public static void clearDataToSharePreferences(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SMT_FILENAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }
}

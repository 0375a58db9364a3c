/*
 * Reads and writes single values in private SharedPreferences files named per call, through
 * BaseApplication's application. put stores Booleans as booleans and everything else as text, so
 * get returns a Boolean or a String. Its cast is unchecked, so the default's type must match the
 * stored one.
 */
package com.obbenix.base.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbenix.base.pub.BaseApplication;

/**
 * Values in the SharedPreferences file that the first argument names.
 */
public class SPUtils {
    private static SharedPreferences preferences(String fileName) {
        return BaseApplication.getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String fileName, String key, T defaultValue) {
        // getAll returns any stored type as is; a missing key gives the default.
        Object value = preferences(fileName).getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }

    public static void put(String fileName, String key, Object value) {
        SharedPreferences.Editor editor = preferences(fileName).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A Long 1234, for example, is stored as "1234".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void putString(String fileName, String key, String value) {
        preferences(fileName).edit().putString(key, value).apply();
    }
}

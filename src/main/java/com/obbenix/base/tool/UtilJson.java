/*
 * Turns any object into JSON text with one shared default Gson.
 */
package com.obbenix.base.tool;

import com.google.gson.Gson;

public class UtilJson {
    private static final Gson gson = new Gson();

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}

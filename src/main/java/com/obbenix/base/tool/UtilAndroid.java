/*
 * Copies each entry of a text map into a new Bundle as a string; a null map throws.
 */
package com.obbenix.base.tool;

import android.os.Bundle;

import java.util.Map;

public class UtilAndroid {
    public static Bundle transMapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}

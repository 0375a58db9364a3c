package com.obbenix.base.tool;

import java.util.Collection;
import java.util.Map;

public class UtilPub {
    /**
     * Null, an empty text, or an empty collection or map.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * Null, or a text of blanks only.
     */
    public static boolean isEmptyStr(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotEmptyStr(String value) {
        return !isEmptyStr(value);
    }

    /**
     * The value, or the default when the value is empty.
     */
    public static String checkEmpty(String value, String defaultValue) {
        return isEmptyStr(value) ? defaultValue : value;
    }
}

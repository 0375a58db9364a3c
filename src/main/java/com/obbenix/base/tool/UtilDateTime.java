package com.obbenix.base.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilDateTime {
    /**
     * The time now as yyyyMMddHHmmssSSS: digits only, so it can stand in a file name.
     */
    public static String nowDateTimeString() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}

/*
 * Returns the platform's ANDROID_ID secure setting, read through the context's content resolver.
 */
package com.obbenix.base.tool;

import android.content.Context;
import android.provider.Settings;

public class GetDeviceId {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

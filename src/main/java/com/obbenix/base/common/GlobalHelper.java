package com.obbenix.base.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.obbenix.base.tool.GetDeviceId;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 全局帮助类
 */
public class GlobalHelper {
    /**
     * Values are read at call time. The version fields hold whatever Constant has then, and
     * VERSION_NAME is null until it is assigned. Screen width and height are in pixels.
     */
    public static Map getSysInfo(Context context) {
        Map<String, Object> sysInfo = new HashMap<>();
        sysInfo.put("versionName", Constant.VERSION_NAME);
        sysInfo.put("versionCode", Constant.VERSION_CODE);
        sysInfo.put("is_dev", Constant.isDev);
        sysInfo.put("device_key", GetDeviceId.getDeviceId(context));
        sysInfo.put("device_type", "android");
        sysInfo.put("device_model", Build.BRAND + " " + Build.MODEL);
        sysInfo.put("device_sys_version", Build.VERSION.RELEASE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        sysInfo.put("device_screen_width", dm.widthPixels);
        sysInfo.put("device_screen_height", dm.heightPixels);

        return sysInfo;
    }
}

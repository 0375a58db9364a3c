/*
 * Resolves and creates app cache directories and files on internal and external storage, returning
 * null whenever a directory or file cannot be obtained. Internal and external lookups both hand
 * named subfolders to subDir, which makes the folder exist and replaces a plain file of the same
 * name. When the system external cache dir is missing, the external lookup falls back to building
 * the Android/data/<package>/cache path under the external storage root.
 */
package com.obbenix.base.tool;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class AppFileUtils {

    /**
     * An empty or null name returns the internal cache root itself; otherwise it returns the named
     * child, which is null if it cannot be made.
     */
    public static File getCacheDir(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return context.getCacheDir();
        } else {
            return subDir(context.getCacheDir(), name);
        }
    }

    public static File getExternalCacheDir(Context context ,String dir) {
        if (isExternalStorageEnable()) {
            File configDir = context.getExternalCacheDir();
            if (TextUtils.isEmpty(dir)) {
                return configDir;
            } else {
                // The fallback path is only reached for a named dir; with an empty dir, a null
                // configDir is returned as is.
                if (configDir == null || !configDir.exists()) {
                    return customizeAppCacheDir(dir,context);
                } else {
                    return subDir(configDir, dir);
                }
            }
        }
        // Null whenever external storage is not mounted.
        return null;
    }

    public static File[] getExternalCacheDirs(Context context) {
        if (isExternalStorageEnable()) {
            return context.getExternalCacheDirs();
        }
        return null;
    }

    private static File subDir(File parent, String child) {
        File result = null;
        File dir = new File(parent, child);
        if (dir.exists()) {
            if (dir.isDirectory()) {
                result = dir;
            } else {
                // A regular file holding the name is deleted and then replaced by a directory; if
                // either step fails, result stays null.
                if (dir.delete()) {
                    if (dir.mkdirs()) {
                        result = dir;
                    }
                }
            }
        } else {
            if (dir.mkdirs()) {
                result = dir;
            }
        }
        return result;
    }

    /**
     * Always starts from an empty file: an existing one is deleted first, and null comes back if
     * deletion, creation or IO fails.
     */
    public static File createNewFile(File parent, String child) {
        File file = new File(parent, child);
        try {
            if (file.exists()){
                if (!file.delete()) {
                    return null;
                }
            }

            if (file.createNewFile()){
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isExternalStorageEnable() {
        File file = Environment.getExternalStorageDirectory();

        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && file != null;
    }

    //自定义外部路径
    public static File customizeAppCacheDir(String dir,Context context) {
        File file = Environment.getExternalStorageDirectory().getAbsoluteFile();
        File result = new File(file, "Android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "cache" + File.separator + dir);
        // exists() is checked first so an existing folder is reused, since mkdirs returns false
        // for paths that already exist.
        if (result.exists() || result.mkdirs()) {
            return result;
        }
        return null;
    }



}

/*
 * Checks Android runtime permissions through EasyPermissions and asks the user for any that are
 * missing. Each grant method returns true only when every permission in its set is already held.
 * Otherwise it sends a request with a rationale text and its own request code and returns false at
 * once. The user's answer arrives later through the activity's permission result callback, so the
 * caller has to try again after a grant.
 */
package com.obbenix.base.common.permission;

import android.Manifest;
import android.app.Activity;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtil {


    /**
     * Request codes passed to requestPermissions; the permission result callback receives the same
     * code, which tells which of these four requests it answers.
     */
    public static final int PERMISSION_CAMERA_CODE = 10001;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE_CODE = 10002;
    public static final int PERMISSION_READ_EXTERNAL_STORAGE_CODE = 10003;
    public static final int PERMISSIONS_STORAGE_CODE = 10004;

    public static final int ACTIVITY_CAMERA_CODE = 20001;

    /**
     * All three permissions must be granted for grantCameraPermission to return true; if any one
     * is missing, the whole set is requested again.
     */
    public static final String[] CAMERA = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO
    };

    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * description：相机权限
     */
    public static boolean grantCameraPermission(Activity activity) {
        if (!EasyPermissions.hasPermissions(activity, CAMERA)) {
            EasyPermissions.requestPermissions(activity,  "请授予相机和录音以及定位相关权限，否则影响部分使用功能", PERMISSION_CAMERA_CODE, CAMERA);
            return false;
        } else {
            return true;
        }
    }

    public static boolean grantSDWritePermission(Activity activity) {
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(activity, "请授予SD卡写入权限，否则影响部分使用功能", PERMISSION_WRITE_EXTERNAL_STORAGE_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }
    }

    public static boolean grantSDReadPermission(Activity activity) {
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(activity,  "请授予SD卡读取权限，否则影响部分使用功能", PERMISSION_READ_EXTERNAL_STORAGE_CODE, Manifest.permission.READ_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }
    }

    public static boolean grantSDPermission(Activity activity) {
        if (!EasyPermissions.hasPermissions(activity, PERMISSIONS_STORAGE)) {
            EasyPermissions.requestPermissions(activity,  "请授予SD卡读写权限，否则影响部分使用功能", PERMISSIONS_STORAGE_CODE, PERMISSIONS_STORAGE);
            return false;
        } else {
            return true;
        }
    }
}

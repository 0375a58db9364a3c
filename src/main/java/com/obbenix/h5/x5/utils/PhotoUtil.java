/*
 * Starts the system camera for a photo or a video. It first builds a timestamped file path under
 * the public Pictures directory and puts it in the static FileUri, so the code that handles the
 * activity result can find the capture. Both methods share that field and the request code 20003.
 */
package com.obbenix.h5.x5.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.obbenix.base.common.permission.PermissionUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class PhotoUtil {
    public static PhotoUtil photoUtil;
    public static Uri FileUri;//拍照临时存储地址
    public static String filePath = Environment.getExternalStorageDirectory() + File.separator
            + Environment.DIRECTORY_PICTURES + File.separator;

    /**
     * Created on the first call and reused after that.
     */
    public static PhotoUtil getPhotoUtil() {
        if (photoUtil == null) {
            photoUtil = new PhotoUtil();
        }
        return photoUtil;
    }

    //拍照
    public void takePhoto(Activity context) {
        //判断相机权限后拍照
        if (PermissionUtil.grantCameraPermission(context)) {
            // The name is "IMG_" plus the date and time to the second, so two photos taken in the
            // same second get the same path.
            String photoName= "IMG_"+ DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            FileUri = Uri.fromFile(new File(filePath + photoName));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUri);
            // Wrapped in a chooser, so the result comes back to the activity's onActivityResult
            // with request code 20003.
            context.startActivityForResult(Intent.createChooser(intent, "请选择"), 20003);
        }
    }

    //录视频
    public void takeVideo(Activity context,int secondTimes) {
            String videoName= "VIDEO_"+DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".mp4";
            FileUri = Uri.fromFile(new File(filePath + videoName));
            Intent intent=new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // The camera app reads this duration limit in seconds.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,secondTimes);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUri);
            context.startActivityForResult(Intent.createChooser(intent, "请选择"), 20003);


    }
}

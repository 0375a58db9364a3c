package com.obbenix.base.func.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.obbenix.base.pub.BaseApplication;
import com.obbenix.base.tool.AppFileUtils;
import com.obbenix.base.tool.UtilDateTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/***
 * 开启相机相关操作
 *
 *
 */
public class CameraUtils {

    /**
     * Both request codes are 1. Only REQUEST_CAMERA is used, and only for the permission request.
     */
    private static final int REQUEST_CAMERA = 1;//requestCode类型

    private static final int REQUEST_EXTERNAL_STORAGE = 1;//requestCode类型
    /**
     * Camera and audio are requested together when either is missing.
     */
    private static String[] PERMISSIONS_VIDEO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * 调用系统相机获取照片,结果在onActivityResult回调里面处理
     *
     * @param activity
     * @param requestCode
     * @return 图片存储的绝对路径
     */
    public static String openCamera(Activity activity, int requestCode) {
        // 创建存储图片的文件cameraSavePath---生成图片存储的绝对路径
        File externalCacheDir = AppFileUtils.getExternalCacheDir(activity, "camera_pic");
        // Returns null when there is no cache directory or the file cannot be created. Callers
        // treat an empty result as failure.
        if (externalCacheDir == null) {
            return null;
        }
        File imgFile = AppFileUtils.createNewFile(externalCacheDir, "img_" + UtilDateTime.nowDateTimeString() + ".jpg");
        if (imgFile == null) {
            return null;
        }
        String cameraSavePath = imgFile.getAbsolutePath();

        //获取系统相机
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //设置intent---设置category类型，并生成授权URI
        takePhotoIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // 调用相机拍照
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(activity, BaseApplication.getApplication().getProviderAuth(), imgFile);
            // The explicit grants target the app id from BaseApplication. The intent flags grant
            // access to whichever camera app handles the intent.
            activity.grantUriPermission(BaseApplication.getApplication().getAppId(), contentUri,  Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.grantUriPermission(BaseApplication.getApplication().getAppId(), contentUri,  Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            activity.startActivityForResult(takePhotoIntent, requestCode);
        } else {
            // 调用相机拍照
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
            activity.startActivityForResult(takePhotoIntent, requestCode);
        }

        //返回图片存储的绝对路径---全路径
        return cameraSavePath;
    }

    /***
     * 打开系统录像,结果在onActivityResult回调里面处理
     * @param activity
     */
    public static void openCameraForVideo(Activity activity) {
        //获取系统相机
        // While the permission dialog is open nothing starts; the activity's
        // onRequestPermissionsResult starts the recorder then. Request code 2 is fixed.
        if (!verifyVideoPermissions(activity)) {
            return;
        }
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        activity.startActivityForResult(takeVideoIntent, 2);
    }

    /**
     * Checks if the app has permission to record audio and to use the camera
     * If the app does not has permission then the user will be prompted to grant camera and audio permissions
     * @param activity
     * @return true when both are granted, false while the request is pending
     */
    public static boolean verifyVideoPermissions(Activity activity) {
        // Check if we have record audio permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        System.out.println("检测录像权限有没有" + permission);
        // The permission request is asynchronous, and its result arrives in the activity's
        // onRequestPermissionsResult.
        if (permission != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_VIDEO,
                    REQUEST_CAMERA
            );
            return false;
        }
        return true;
    }

    /***
     * 旋转照片
     * @param path 本地路径
     * @param desiredWidth 目标宽度
     * @param desiredHeight 目标长度
     * @return
     */
    public static Bitmap getScaleBitmap(String path, double desiredWidth, double desiredHeight) {
        //------------------------------------------获取旋转角度---------------------------------------------------------
        int degrees = 0;
        // Only EXIF 90, 180 and 270 are recognised. Mirrored or other orientations, and unreadable
        // EXIF, leave 0.
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("图片的旋转信息", String.valueOf(orientation));
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {

                degrees = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //-----------------------------------------旋转图片--------------------------------------------------------------
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        // Decodes the whole image at its original size, so memory grows with the pixel count.
        Bitmap bitmapSrc = BitmapFactory.decodeFile(path);//直接获得宽高
        opt.inJustDecodeBounds = false;
        if (bitmapSrc == null) return null;
        int bitmapWidth = bitmapSrc.getWidth();
        int bitmapHeight = bitmapSrc.getHeight();
        // 长>宽时执行
        float scaleWidth = 0.f;
        float scaleHeight = 0.f;
        // Each axis is scaled independently, so the aspect ratio can change. With degrees 0, a
        // 4000x3000 source and desired 1080x1920 takes the else branch: 4000*0.48=1920 wide and
        // 3000*0.36=1080 high.
        if (bitmapWidth <= bitmapHeight) {

            scaleWidth = (float) (desiredWidth / bitmapWidth);
            scaleHeight = (float) (desiredHeight / bitmapHeight);
        } else {
            //宽高角度转换
            scaleHeight = (float) (desiredWidth / bitmapHeight);
            scaleWidth = (float) (desiredHeight / bitmapWidth);
        }
        Matrix matrix = new Matrix();
        // preScale comes before the rotation, so the scale factors apply to the source's own axes
        // and a 90 or 270 turn swaps the scaled width and height.
        matrix.postRotate(degrees);//旋转角度
        Log.d("长宽对比", "原始宽" + bitmapWidth + "原始长" + bitmapHeight + "缩放宽" + scaleWidth + "缩放长" + scaleHeight + "旋转角度" + degrees);
        matrix.preScale(scaleWidth, scaleHeight);
        //-------------------------------------------按比例缩放图片--------------------------------------------------------------
        Bitmap newbm = Bitmap.createBitmap(bitmapSrc, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        // createBitmap can return the source itself for an identity matrix, and recycling it then
        // would destroy the result.
        if (newbm != bitmapSrc) {
            bitmapSrc.recycle();
        }
        return newbm;
    }

    /**
     * Where the scaled copy of the image at path is saved: the app's cache folder scaled/, under the
     * image's own name, so that the original stays as it is.
     */
    public static String scaledCopyPath(Context context, String path) {
        return new File(AppFileUtils.getCacheDir(context, "scaled"), new File(path).getName()).getPath();
    }

    /** 保存图片到指定路径
     * @return
     */
    public static File saveBitmap2File(Bitmap mBitmap, String savePath) {
        File f = new File(savePath);
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(f);
            // Saves as JPEG at quality 90. The bitmap is recycled afterwards, so the caller must
            // not use it again. The File is returned even when opening the stream failed.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            mBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }
}

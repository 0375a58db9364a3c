/*
 * Gets a picture from the gallery, the camera or a chooser that offers both, and returns it to a
 * JFunction. The answer holds the path, name, extension and the Base64 of a scaled copy. Each
 * entry method stores the activity and callback on the shared instance, registers the instance as
 * a hook and starts an activity. onActivityResult then chooses between the camera's output file
 * and the Uri the picker returned. mCameraFilePath, set before the camera starts, links the start
 * of a request to its result.
 */
package com.obbenix.base.common.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.func.camera.CameraUtils;
import com.obbenix.base.pub.BaseApplication;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.ImageUtils;
import com.obbenix.base.tool.UtilPub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片相关的获取操作
 */
public class PhotoObtain implements IActivityHook {
    //基本规范是以大写字母加下划线组成
    //从相册中选择
    private final static int RESULT_CHOOSE_PHOTO = 0x11AC;
    //拍照
    private static final int RESULT_CHOOSE_CAPTURE = 0x11AD;


    private JFunction callback;

    private BaseActivity activity;

    /**
     * Set by albumChoose and takePhoto before the camera starts; onActivityResult reads it for any
     * capture result.
     */
    private String mCameraFilePath;
    private static PhotoObtain instance = new PhotoObtain();

    private PhotoObtain() {

    }

    public static PhotoObtain getInstance() {
        return instance;
    }

    public void albumChoose(BaseActivity activity, JFunction callBack) {
        this.activity = activity;
        this.callback = callBack;

        Intent choosePhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        choosePhotoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        choosePhotoIntent.setType("image/*");

        //拍照
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A name taken from the current millisecond keeps a new capture from overwriting an
        // earlier one.
        mCameraFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this.activity,
                    BaseApplication.getApplication().getProviderAuth(), new File(mCameraFilePath)));
        } else {
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        }
        // The chooser shows the gallery picker as its main intent and the camera as an extra
        // entry. Either way the request code is RESULT_CHOOSE_CAPTURE, so onActivityResult checks
        // the camera file first and falls back to the returned Uri.
        Intent intent = new Intent(Intent.ACTION_CHOOSER);
        intent.putExtra(Intent.EXTRA_TITLE, "选择应用");
        intent.putExtra(Intent.EXTRA_INTENT, choosePhotoIntent);//实现功能的
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});//新增加的

        this.activity.addHook(this);
        this.activity.startActivityForResult(intent, RESULT_CHOOSE_CAPTURE);
    }

    public void photoAlbum(BaseActivity activity, JFunction callBack) {
        this.activity = activity;
        this.callback = callBack;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        this.activity.addHook(this);
        this.activity.startActivityForResult(intent, RESULT_CHOOSE_PHOTO);
    }

    public void takePhoto(BaseActivity activity, JFunction callBack) {
        this.activity = activity;
        this.callback = callBack;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mCameraFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this.activity,
                    BaseApplication.getApplication().getProviderAuth(), new File(mCameraFilePath)));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        }

        this.activity.addHook(this);
        this.activity.startActivityForResult(intent, RESULT_CHOOSE_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RESULT_CHOOSE_PHOTO && requestCode != RESULT_CHOOSE_CAPTURE) {
            return;
        }
        // For a capture request, an existing camera file wins even when resultCode is not OK. When
        // that file is missing, for example after picking from the gallery inside the chooser, the
        // code falls through to the Uri.
        if (requestCode == RESULT_CHOOSE_CAPTURE) {
            //拍照 获取本地路径
            File file = new File(mCameraFilePath);
            if (file.exists()) {
                callBackJS(true, "", mCameraFilePath);
                return;
            }
        }


        // Gallery results, and capture results with no camera file, resolve the Uri to a path; a
        // cancellation or missing intent reports 未选择图片.
        if (data != null && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String filePathByUri = FileHelper.getFilePathByUri(activity, uri);
            callBackJS(true, "", filePathByUri);
        } else {
            callBackJS(false, "未选择图片", "");
        }
    }

    private void callBackJS(boolean isOk, String msg, String result) {
        Map<String, Object> m = new HashMap<>();
        m.put("isOk", isOk);
        m.put("msg", msg);
        m.put("data", result);
        if (UtilPub.isNotEmpty(result)) {
            File file = new File(result);
            m.put("fileName", file.getName());
            m.put("type", file.getName().contains(".") ? file.getName().substring(file.getName().lastIndexOf("."), file.getName().length()) : "");
            // Every result here is treated as an image: data keeps the original path, while
            // base64File encodes the copy scaled with 1080 and 1440 and saved at scaledCopyPath.
            m.put("base64File", ImageUtils.imageToBase64(CameraUtils.saveBitmap2File(CameraUtils.getScaleBitmap(file.getPath(), 1080d, 1440d), CameraUtils.scaledCopyPath(activity, file.getPath())).getPath()));
        }
        callback.apply(m);
    }

}

/*
 * Lets the user pick any file through the system picker and reports it to a JFunction. fileChoose
 * stores the activity and callback on the shared instance, registers the instance as a hook and
 * starts ACTION_GET_CONTENT. The result comes back through onActivityResult, which resolves the
 * Uri to a path with FileHelper. callBackJS then sends the name, extension and Base64 content.
 */
package com.obbenix.base.common.file;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.func.camera.CameraUtils;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.ImageUtils;
import com.obbenix.base.tool.UtilPub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileObtain implements IActivityHook {
    //基本规范是以大写字母加下划线组成
    private static final int REQUEST_OPEN_FILE = 0x11AE;

    private JFunction callback;

    private BaseActivity activity;

    private String fileName;
    private String filePath;
    private Cursor cursor;
    private File file;

    private static FileObtain instance = new FileObtain();

    private FileObtain() {

    }

    public static FileObtain getInstance() {
        return instance;
    }

    /**
     * 获取手机本地选择文件
     *
     * @param activity
     * @param callBack
     */
    public void fileChoose(BaseActivity activity, JFunction callBack) {
        this.activity = activity;
        this.callback = callBack;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); //设置类型，这里设置任意
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // The hook is added before the picker starts, so the picker's result can reach
        // onActivityResult.
        activity.addHook(this);
        this.activity.startActivityForResult(intent, REQUEST_OPEN_FILE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored and left to other handlers in the same
        // activity.
        if (requestCode != REQUEST_OPEN_FILE) {
            return;
        }
        // If the picker is cancelled or returns no intent, the callback gets isOk false with the
        // message 未选择文件 and no data.
        if (data != null && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // filePath stays on the instance; if the resolved path is empty, callBackJS sends only
            // isOk, msg and data.
            filePath = FileHelper.getFilePathByUri(activity, uri);
            callBackJS(true, "", filePath);
        } else {
            callBackJS(false, "未选择文件", "");
        }
    }

    private void callBackJS(boolean isOk, String msg, String result) {
        Map<String, Object> m = new HashMap<>();
        m.put("isOk", isOk);
        m.put("msg", msg);
        m.put("data", result);
        if (UtilPub.isNotEmpty(result)) {
            file = new File(result);
            m.put("fileName", file.getName());
            m.put("type", file.getName().contains(".") ? file.getName().substring(file.getName().lastIndexOf("."), file.getName().length()) : "");
            // Files that ImageUtils.isImageFile treats as images are encoded from a scaled copy
            // written by CameraUtils; all other files are encoded whole by FileHelper.
            if (ImageUtils.isImageFile(result)) {
                m.put("base64File", ImageUtils.imageToBase64(CameraUtils.saveBitmap2File(CameraUtils.getScaleBitmap(file.getPath(), 1080d, 1440d), CameraUtils.scaledCopyPath(activity, file.getPath())).getPath()));
            } else {
                m.put("base64File", FileHelper.fileToBase64(file));
            }

        }
        callback.apply(m);
    }

}

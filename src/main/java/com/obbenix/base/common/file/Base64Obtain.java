/*
 * Turns a file path sent by the page into a Base64 answer. fileToBase64 reads path from a
 * JSONObject. callBackJS packs that path with the file name, extension and encoded bytes into a
 * map and hands it to the JFunction. The shared instance holds the activity and callback only
 * while a call runs.
 */
package com.obbenix.base.common.file;

import android.content.Intent;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.func.camera.CameraUtils;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.ImageUtils;
import com.obbenix.base.tool.UtilPub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Base64Obtain implements IActivityHook {
    //基本规范是以大写字母加下划线组成
    private static final int REQUEST_OPEN_FILE = 0x11AE;

    private JFunction callback;

    private BaseActivity activity;

    private String fileName;
    private String filePath;
    private File file;

    private static Base64Obtain instance = new Base64Obtain();

    private Base64Obtain() {

    }

    public static Base64Obtain getInstance() {
        return instance;
    }

    /**
     * 获取文件转Base64
     *
     * @param o        含有path字段的JSONObject
     * @param activity
     * @param callBack
     */
    public void fileToBase64(Object o, BaseActivity activity, JFunction callBack) {
        this.activity = activity;
        this.callback = callBack;
        try {
            // If the argument is not a JSONObject, the cast throws and the page gets isOk false
            // with empty data. An exception thrown inside the first callBackJS lands in the same
            // catch, so the callback may then be called again with the failure map.
            JSONObject jsonObject = (JSONObject) o;
            String path = jsonObject.optString("path");
            callBackJS(true, "", path);
        } catch (Exception e) {
            callBackJS(false, "", "");
        }
        // The shared instance keeps no screen once the page has its answer.
        this.activity = null;
        this.callback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void callBackJS(boolean isOk, String msg, String result) {
        Map<String, Object> m = new HashMap<>();
        m.put("isOk", isOk);
        m.put("msg", msg);
        m.put("data", result);
        if (UtilPub.isNotEmpty(result)) {
            file = new File(result);
            m.put("fileName", file.getName());
            // The type runs from the last dot to the end of the name, dot included:
            // report.final.pdf gives .pdf, and a name with no dot gives an empty string.
            m.put("type", file.getName().contains(".") ? file.getName().substring(file.getName().lastIndexOf("."), file.getName().length()) : "");
            if (ImageUtils.isImageFile(result)){
                // An image is encoded from a scaled copy: 1080 and 1440 go to getScaleBitmap,
                // saveBitmap2File writes the bitmap at the scaledCopyPath location, and that file
                // is encoded. This needs activity, so it must run before fileToBase64 clears the
                // field.
                m.put("base64File", ImageUtils.imageToBase64(CameraUtils.saveBitmap2File(CameraUtils.getScaleBitmap(file.getPath(), 1080d, 1440d), CameraUtils.scaledCopyPath(activity, file.getPath())).getPath()));
            }else{
                m.put("base64File", FileHelper.fileToBase64(file));
            }
        }
        callback.apply(m);
    }
}

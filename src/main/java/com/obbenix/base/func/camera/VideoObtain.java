/*
 * Records a video through VideoActivity for a BaseActivity and reports the outcome to a JFunction;
 * it also converts an AVI file into an MP4 in the same directory. A single shared instance keeps
 * the activity and callback set by video(), and registers itself as a hook so that the host's
 * result for request code 2 reaches onActivityResult.
 */
package com.obbenix.base.func.camera;

import android.app.Activity;
import android.content.Intent;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.file.FileHelper;
import com.obbenix.base.func.video.AviToMp4Util;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.UtilPub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoObtain implements IActivityHook {
    private static VideoObtain instance = new VideoObtain();
    private final int RESULT_TAKE_QRCODE = 4575;

    private VideoObtain() {

    }

    public static VideoObtain getInstance() {
        return instance;
    }

    private BaseActivity activity;
    /**
     * A second call before the result arrives replaces the stored activity and callback.
     */
    public void video(BaseActivity activity, JFunction function) {
        this.activity = activity;
        callback = function;
        Intent intent = new Intent(activity, VideoActivity.class);
        activity.addHook(this);
        // Request code 2 must match the check in onActivityResult.
        activity.startActivityForResult(intent, 2);
    }

    private JFunction callback;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 2) {
            // data.getData() is read below only when ok is true, so a null intent or Uri gives an
            // empty path.
            boolean ok = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
            Map<String, Object> m = new HashMap<>();
            m.put("isOk", ok);
            m.put("msg", ok ? "" : "未录制视频");
            m.put("data", ok ? FileHelper.getFilePathByUri(activity, data.getData()) : "");
            callback.apply(m);
        }
    }
    public void avi2mp4(Map<String, String> map, JFunction<Object, String> function){
        String aviUri = map.get("aviUrl");
        String mp4Name = map.get("mp4FileName");
        File avi = new File(aviUri);

        String aviName = avi.getName();
        String[] ss = aviName.split("\\.");
        String mp4FileName = "";
        // "clip.avi" splits into two parts, giving the base "clip"; "a.b.avi" splits into three
        // and takes everything before the last dot, giving "a.b".
        if (ss.length <= 2) {
            mp4Name = UtilPub.checkEmpty(mp4Name, ss[0]);
            mp4FileName = mp4Name + ".mp4";
        } else {
            String name = aviName.substring(0, aviName.lastIndexOf("."));
            mp4Name = UtilPub.checkEmpty(mp4Name, name);
            mp4FileName = mp4Name + ".mp4";
        }
        String parent = avi.getParentFile().getAbsolutePath();
        String mp4Path = parent + File.separator + mp4FileName;
        File mp4 = new File(mp4Path);
        AviToMp4Util.convert(avi, mp4);
        // The path is passed on only after AviToMp4Util.convert returns.
        function.apply(mp4Path);
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

}

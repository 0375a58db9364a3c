/*
 * Blank screen that opens the system camera for one photo and reports through EventBus. On success
 * it posts a CameraEventMessage with the photo's path under "url". When no file can be made, it
 * posts a failure. The path survives recreation through onSaveInstanceState, and the screen
 * finishes after the camera returns, whatever the result.
 */
package com.obbenix.base.func.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obbenix.base.pub.PostDto;
import com.obbenix.base.tool.UtilPub;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OpenCameraActivity extends AppCompatActivity {

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
        // Request code 1 must match the check in onActivityResult.
        // A screen recreated while the camera app is in front keeps the first path, no new launch.
        url = savedInstanceState != null ? savedInstanceState.getString("url") : CameraUtils.openCamera(this, 1);
        // openCamera returns null when no cache folder or file could be made. The error is then
        // posted and the screen closes without waiting for a result.
        if (UtilPub.isEmpty(url)) {
            EventBus.getDefault().post(new CameraEventMessage(false, new PostDto("20000","不能生成照片")));
            this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture posts nothing; the screen just finishes.
        if (resultCode == RESULT_OK && requestCode == 1 && UtilPub.isNotEmpty(url)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("url",url);
            EventBus.getDefault().post(new CameraEventMessage(true, new PostDto("0", "", map)));
        }
        OpenCameraActivity.this.finish();
    }
}

package com.obbenix.base.func.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the system recorder for VideoObtain and hands its result (the video uri as the intent's
 * data) straight back.
 */
public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
        CameraUtils.openCameraForVideo(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // openCameraForVideo starts the recorder with request code 2.
        setResult(requestCode == 2 ? resultCode : RESULT_CANCELED, data);
        finish();
    }
}

/*
 * Scans QR codes from the legacy Camera preview. The camera is opened in onResume and released in
 * onPause, and preview starts once both the camera and the surface holder exist; whichever arrives
 * second calls startPreview. Each preview frame reaches onPreviewFrame, where the whole frame's
 * luminance is binarized and tried with QRCodeReader. The first success sets the result and
 * finishes.
 */
package com.obbenix.base.func.zxing.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 二维码扫描: decodes the camera's NV21 preview frames and returns the first QR text in the
 * extra "codedContent" with RESULT_OK. Back leaves with RESULT_CANCELED.
 */
public class CaptureActivity extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * The preview size in pixels, read after setting NV21, which tells ZXing how to lay out each
     * frame's bytes.
     */
    private int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
        // After the grant the activity resumes again and opens the camera then.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open gives the first back-facing camera, or null when there is none. The
            // NullPointerException that follows is a RuntimeException, so the catch covers that
            // case too.
            camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            params.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(params);
            width = params.getPreviewSize().width;
            height = params.getPreviewSize().height;
            // The 90-degree turn affects only the on-screen preview; the frames passed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            if (holder != null) {
                startPreview();
            }
        } catch (RuntimeException e) {
            // No camera, or no permission yet.
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        // The callback is detached before the camera is released, and camera is set to null so
        // that surfaceCreated does not start preview on it.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames can still arrive after finish is called, so they are dropped rather than setting
        // the result again.
        if (isFinishing()) {
            return;
        }
        try {
            // The first width*height bytes of NV21 form the Y plane, which is all
            // PlanarYUVLuminanceSource reads here; the crop covers the whole frame, and the frame
            // is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // A new reader is made for each frame; decode throws a ReaderException subclass when
            // the frame holds no readable code.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra("codedContent", result.getText()));
            finish();
        } catch (ReaderException e) {
            // No code in this frame, wait for the next one.
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Dropping the holder stops onResume from starting preview on a surface that is gone.
        holder = null;
    }
}

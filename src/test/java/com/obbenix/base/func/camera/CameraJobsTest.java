/*
 * Exercises the camera-related page calls under Robolectric. Each test starts the main activity
 * and issues a bridge call through Page, then drives the screen that call launches by feeding fake
 * preview frames or activity results, and finally reads the answer the page's callback received.
 * The order is: call, capture the started intent, build that screen from it, drive it, hand its
 * result back with giveBack, read the answer. The openCamera tests instead register this instance
 * on the default EventBus and read the CameraEventMessage that onCamera stores.
 */
package com.obbenix.base.func.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obbenix.Page;
import com.obbenix.base.func.audio.AudioHelper;
import com.obbenix.base.func.zxing.android.CaptureActivity;
import com.obbenix.ywt.activity.CusMainActivity;

import androidx.core.content.FileProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.zenrorel.livenessdetection.ui.CameraView;
import org.zenrorel.livenessdetection.util.LivenessDetectionHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    private Activity main;
    private Page page;
    /**
     * Last CameraEventMessage delivered through EventBus; stays null until a test registers this
     * instance and a screen posts.
     */
    private CameraEventMessage event;

    /**
     * Runs before each test, so every test gets a fresh main activity and a Page bound to it.
     */
    @Before
    public void open() {
        main = Robolectric.buildActivity(CusMainActivity.class).setup().get();
        page = new Page(main);
    }

    @Subscribe
    public void onCamera(CameraEventMessage message) {
        event = message;
    }

    /**
     * Hands the result code and intent a launched screen set back to the main activity as the
     * reply to started, then reads the JSON the page got on callback. Call it only after the
     * screen has set its result.
     */
    private JSONObject giveBack(Intent started, Activity screen, String callback) throws Exception {
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return page.answerJson(callback);
    }

    @Test
    public void scanQrDecodesTheCameraFrame() throws Exception {
        page.call("scanQR", "{}", "cb");
        Intent scan = shadowOf(main).getNextStartedActivity();
        // Granted after the scan intent is captured but before CaptureActivity is built, so the
        // capture screen can open its camera during setup.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // A 640x480 YUV 4:2:0 preview buffer: 307200 luma bytes plus 153600 chroma bytes, 460800
        // in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // An all-zero frame holds no code, so the screen must keep running.
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(capture.isFinishing());
        // (byte) -1 is 0xFF, so the whole luma plane turns white before the code is drawn.
        Arrays.fill(frame, (byte) -1);
        BitMatrix qr = new QRCodeWriter().encode("qhc-4575", BarcodeFormat.QR_CODE, 300, 300);
        for (int i = 0; i < 300 * 300; i++) {
            // Paints each dark QR module black in the luma plane, shifted 170 columns right and 90
            // rows down. Module (0,0) lands at 90*640+170 = 57770, and the block ends at row 389
            // and column 469, inside the frame.
            if (qr.get(i % 300, i / 300)) frame[(i / 300 + 90) * 640 + i % 300 + 170] = 0;
        }
        // This second frame carries the code, so the screen is expected to finish with the decoded
        // text as its result.
        shadowOf(camera).invokePreviewCallback(frame);
        JSONObject answer = giveBack(scan, capture, "cb");
        assertTrue(answer.getBoolean("isOk"));
        assertEquals("qhc-4575", answer.getString("data"));
    }

    @Test
    public void playAudioPlaysTheRequestedSound() throws Exception {
        // Every source reports a 500 ms length so the shadow player can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player the call creates; the one-element array lets the lambda
        // store it.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        page.call("playAudio", "{\"type\":2,\"loop\":1,\"interval\":1}", "cb");
        // Playing audio must not open any screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(com.obbenix.base.R.raw.dingdong, player[0].getSourceResId());
        // Stops playback so the player does not carry into later tests.
        AudioHelper.stop();
    }

    @Test
    public void videoAnswersTheRecordingOrItsCancel() throws Exception {
        File clip = new File(main.getCacheDir(), "clip.mp4");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Runs the flow once for a recording and once for a cancel. Each pass uses its own
        // callback name: cb-1 for RESULT_OK and cb0 for RESULT_CANCELED.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            page.call("video", "{}", "cb" + result);
            Intent screen = shadowOf(main).getNextStartedActivity();
            Activity video = Robolectric.buildActivity(VideoActivity.class, screen).setup().get();
            Intent recorder = shadowOf(video).getNextStartedActivity();
            // VideoActivity starts the recorder, and the recorder's reply carries the clip's file
            // Uri only on success.
            shadowOf(video).receiveResult(recorder, result, result == Activity.RESULT_OK ? new Intent().setData(Uri.fromFile(clip)) : null);
            JSONObject answer = giveBack(screen, video, "cb" + result);
            assertEquals(result == Activity.RESULT_OK, answer.getBoolean("isOk"));
            // Success answers the clip's file path; cancel answers an empty string.
            assertEquals(result == Activity.RESULT_OK ? clip.getPath() : "", answer.getString("data"));
        }
    }

    @Test
    public void videoRecordsOnlyOnceTheCameraIsAllowed() {
        // One pass with the camera denied, one with it granted.
        for (boolean allowed : new boolean[]{false, true}) {
            Activity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
            // Built without the permissions, the screen first requests them and starts nothing
            // else.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(video).getNextStartedActivity().getAction());
            assertNull(shadowOf(video).getNextStartedActivity());
            if (allowed) shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // Request code 1 result. The audio entry is denied (-1) in both passes, so the outcome
            // hinges on the camera entry alone: the recorder starts when it is granted, otherwise
            // the screen finishes.
            video.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new int[]{allowed ? 0 : -1, -1});
            Intent recorder = shadowOf(video).getNextStartedActivity();
            assertEquals(allowed, recorder != null && MediaStore.ACTION_VIDEO_CAPTURE.equals(recorder.getAction()));
            assertEquals(!allowed, video.isFinishing());
        }
    }

    @Test
    public void videoAvi2Mp4WritesAPlayableMp4BesideTheAvi() throws Exception {
        LivenessDetectionHelper.init();
        CameraView view = new CameraView(main, null);
        File avi = new File(main.getCacheDir(), "body.full.avi");
        // A 64x48 YUV 4:2:0 frame, 64*48*3/2 = 4608 bytes.
        byte[] frame = new byte[64 * 48 * 3 / 2];
        for (int i = 0; i < 3; i++) {
            // Each of the three frames is a flat grey with luma 16, 96 and 176.
            Arrays.fill(frame, (byte) (16 + 80 * i));
            view.write1(frame, avi.getPath(), avi.getPath() + ".part", 48, 64, 60, true, 0);
        }
        page.call("videoAvi2Mp4", "{\"aviUrl\":\"" + avi + "\"}", "cb");
        // The MP4 is expected beside the AVI with the same base name, and its path is the
        // callback's answer.
        File mp4 = new File(main.getCacheDir(), "body.full.mp4");
        assertEquals(mp4.getPath(), page.answer("cb"));
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4));
        assertEquals(3, grab.getVideoTrack().getMeta().getTotalFrames());
        grab.seekToFramePrecise(2);
        Picture last = grab.getNativeFrame();
        assertEquals(64, last.getWidth());
        assertEquals(48, last.getHeight());
        // Centre sample of the third frame (row 24, column 32) must read 48 within 4. The decoded
        // plane stores values shifted down by 128, so luma 176 reads as 176-128.
        assertEquals(176 - 128, last.getPlaneData(0)[64 * 24 + 32], 4);
    }

    @Test
    public void openCameraPostsThePhotoPath() {
        EventBus.getDefault().register(this);
        // Mounted external storage lets the screen choose a photo file before it starts the
        // capture intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity camera = Robolectric.buildActivity(OpenCameraActivity.class).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No data intent comes back, so the posted path must come from what the screen kept when
        // it started the capture.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(event.isOk());
        File photo = new File(event.getPostData().getData().get("url"));
        assertTrue(photo.exists());
        assertEquals(output.getLastPathSegment(), photo.getName());
    }

    @Test
    public void openCameraRecreatedKeepsThePhotoPath() {
        // Empties FileProvider's static cache so its path configuration is resolved again within
        // this test's application.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        EventBus.getDefault().register(this);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<OpenCameraActivity> screen = Robolectric.buildActivity(OpenCameraActivity.class).setup();
        Intent capture = shadowOf(screen.get()).getNextStartedActivity();
        // Rebuilds the screen while the capture is pending. The new instance must not start a
        // second capture, yet must still post the original photo's path.
        screen.recreate();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(output.getLastPathSegment(), new File(event.getPostData().getData().get("url")).getName());
    }
}

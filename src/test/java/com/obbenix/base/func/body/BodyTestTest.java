/*
 * Tests the body-check screens. BodyTestActivity is driven on a shadow front camera: preview
 * frames are fed in, and the sizes of the video files it records are checked. RzMainActivity sends
 * the face picture to an HTTPS MockWebServer on port 443 and reports to a caller activity
 * registered with the package manager. record and open prepare the camera screen, server builds
 * the HTTPS server, and await pumps the main looper.
 */
package com.obbenix.base.func.body;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.View;

import com.obbenix.Page;
import com.obbenix.base.R;
import com.obbenix.base.common.active.guide.EnterActivity;
import com.obbenix.base.common.cache.ACache;
import com.obbenix.ywt.activity.CusMainActivity;
import com.obbenix.ywt.activity.RzMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.zenrorel.livenessdetection.constant.ErrorCode;
import org.zenrorel.livenessdetection.ui.CameraView;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BodyTestTest {
    /**
     * Bytes in one preview frame, computed as width × height × 3 / 2. A 640x480 frame, for
     * example, gives 460800.
     */
    private int frame;

    private CameraView open(Intent started, boolean camera) {
        if (camera) {
            // When asked, a front camera with orientation 270 is registered at id 1. Without it no
            // camera exists, which is the open-error path.
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 270;
            ShadowCamera.addCameraInfo(1, info);
        }
        Activity a = Robolectric.buildActivity(BodyTestActivity.class, started).setup().get();
        CameraView view = a.findViewById(R.id.cameraview);
        // surfaceChanged is called by hand with the view's own size, which makes the view go ahead
        // with the camera.
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        return view;
    }

    /** Taps start, gives the camera 60 preview frames and returns the activity's result. */
    private Intent record(Intent started) throws Exception {
        CameraView view = open(started, true);
        BodyTestActivity a = (BodyTestActivity) view.getContext();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        a.findViewById(R.id.btn_startCheck).performClick();
        // Advances the main looper clock two seconds so the steps posted after start run before
        // frames arrive.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The camera and frame size are private fields of the view, read by reflection.
        Camera camera = ReflectionHelpers.getField(view, "mCamera");
        frame = (int) ReflectionHelpers.getField(view, "mFrameWidth") * (int) ReflectionHelpers.getField(view, "mFrameHeight") * 3 / 2;
        for (int i = 0; i < 60; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[frame]);
        }
        // Waits up to 200 rounds of 50 ms for the activity to finish with its result.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void openBodyTestAnswersPageWithRecordedVideos() throws Exception {
        // Clears any cached name before the page opens the check.
        ACache.get(RuntimeEnvironment.getApplication()).remove("name");
        Activity main = Robolectric.buildActivity(CusMainActivity.class).setup().get();
        Page page = new Page(main);
        page.call("openBodyTest", "{}", "cb1");
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, record(started));
        JSONObject answer = page.answerJson("cb1");
        assertTrue(answer.getBoolean("action_ok"));
        File full = new File(answer.getString("face_video_url"));
        assertEquals("full.avi", full.getName());
        // The full video is expected to be 224 bytes plus 8 + frame bytes for each of the 60
        // frames.
        assertEquals(224 + 60 * (8 + frame), full.length());
        long partial = new File(full.getParent(), "partial.avi").length();
        // The partial video holds either 10 or 15 frames by the same formula.
        assertTrue(partial == 224 + 10 * (8 + frame) || partial == 224 + 15 * (8 + frame));
        assertTrue(new File(answer.getString("face_pic_url")).length() > 0);
    }

    @Test
    public void noCameraReportsOpenError() throws Exception {
        Activity main = Robolectric.buildActivity(CusMainActivity.class).setup().get();
        Page page = new Page(main);
        page.call("openBodyTest", "{}", "cb2");
        // No camera info is registered, so opening the camera fails.
        CameraView view = open(shadowOf(main).getNextStartedActivityForResult().intent, false);
        shadowOf(getMainLooper()).idle();
        // The error code is shown as a toast and the screen stays open. The page's callback is not
        // called with cb2.
        assertEquals(String.valueOf(ErrorCode.ERROR_CAMERA_OPEN), ShadowToast.getTextOfLatestToast());
        assertFalse(((Activity) view.getContext()).isFinishing());
        String js = page.shadow.getLastEvaluatedJavascript();
        assertTrue(js == null || !js.contains("cb2"));
        // The timer is stopped before the retry step.
        view.stopTimer();
        // an error after start is pressed leaves the button for a retry
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        View start = ((Activity) view.getContext()).findViewById(R.id.btn_startCheck);
        start.performClick();
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        assertTrue(start.isEnabled());
    }

    /** The body-test server on port 443, answering with the given bodies in turn. */
    private static MockWebServer server(String... bodies) throws Exception {
        // The server's key comes from the trust store named by the system property, so the app's
        // TLS client trusts it.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = "testtls".toCharArray();
        ks.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        server.useHttps(ssl.getSocketFactory(), false);
        for (String body : bodies) server.enqueue(new MockResponse().setBody(body));
        // Port 443 means the app's HTTPS URLs with no explicit port reach this server. The replies
        // are served in the order given.
        server.start(443);
        return server;
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void rzScreenReportsFailedUploadAndScoreError() throws Exception {
        ComponentName caller = new ComponentName("com.caller", "com.caller.Back");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(caller);
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        File pic = File.createTempFile("face", ".jpg");
        MockWebServer server = null;
        // Round 0 has no server. Round 1 gets an upload reply without data, which ends in a toast.
        // Round 2 gets upload id A1 and a score reply with code 2 and no data, which goes back to
        // the caller.
        for (int round = 0; round < 3; round++) {
            // no server, then an upload reply without data, then a score reply without data
            if (round == 1) server = server("{\"code\":1}", "{\"data\":{\"id\":\"A1\"}}", "{\"msg\":\"无人脸\",\"code\":2}");
            cache.put("name", "张三");
            cache.put("className", caller.getClassName());
            cache.put("packageName", caller.getPackageName());
            RzMainActivity rz = Robolectric.buildActivity(RzMainActivity.class).setup().get();
            Intent started = shadowOf(rz).getNextStartedActivityForResult().intent;
            shadowOf(rz).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("face_pic_url", pic.getPath()));
            // Each round waits for one toast more than the round number, or for the screen to
            // finish.
            int toasts = round;
            await(() -> ShadowToast.shownToastCount() > toasts || rz.isFinishing());
        }
        server.shutdown();
        // Only rounds 0 and 1 show a toast; round 2 returns to the caller instead.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("检测结果异常,请联系管理员", ShadowToast.getTextOfLatestToast());
        Intent back = null;
        // Scans every started activity for the one aimed at the caller.
        for (Intent it; (it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (caller.equals(it.getComponent())) back = it;
        }
        assertEquals("无人脸", back.getStringExtra("msg"));
        assertEquals(2, back.getIntExtra("code", 0));
    }

    @Test
    public void rzScreenSendsFaceScoreToCaller() throws Exception {
        MockWebServer server = server("{\"data\":{\"id\":\"A1\"}}", "{\"msg\":\"ok\",\"code\":0,\"data\":{\"face_score\":55}}");
        ComponentName caller = new ComponentName("com.caller", "com.caller.Back");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(caller);
        // EnterActivity is opened with the caller, identity and minScore extras before
        // RzMainActivity is built.
        Robolectric.buildActivity(EnterActivity.class, new Intent().putExtra("name", "张三")
                .putExtra("idCard", "110").putExtra("ts", 1L).putExtra("sign", "s").putExtra("id", "7")
                .putExtra("className", caller.getClassName()).putExtra("packageName", caller.getPackageName())
                .putExtra("minScore", 60)).setup();
        RzMainActivity rz = Robolectric.buildActivity(RzMainActivity.class).setup().get();
        Intent started = shadowOf(rz).getNextStartedActivityForResult().intent;
        Intent result = record(started);
        shadowOf(rz).receiveResult(started, Activity.RESULT_OK, result);
        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/app/attach/upload.do", upload.getPath());
        assertTrue(upload.getBody().readUtf8().contains("filename=face.jpg"));
        // The score request carries the attachment id from the upload reply, the name URL-encoded,
        // and the idCard extra as personUid.
        assertEquals("/app/api/bodycheck/faceRecognition.do?attrId=A1&personName=%E5%BC%A0%E4%B8%89&personUid=110",
                server.takeRequest(10, TimeUnit.SECONDS).getPath());
        Intent back = null;
        for (int i = 0; i < 100 && back == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            // Other intents may be started along the way; only one for the caller carrying a score
            // counts.
            for (Intent it; (it = shadowOf(rz).getNextStartedActivity()) != null; ) {
                if (caller.equals(it.getComponent()) && it.hasExtra("score")) back = it;
            }
        }
        server.shutdown();
        // The score 55 is forwarded even though minScore was 60.
        assertEquals(55, back.getIntExtra("score", -1));
        assertEquals("7", back.getStringExtra("id"));
        // The caller receives the full video path that the recording returned.
        assertEquals(result.getStringExtra("face_video_url"), back.getStringExtra("path"));
        assertTrue(rz.isFinishing());
    }
}

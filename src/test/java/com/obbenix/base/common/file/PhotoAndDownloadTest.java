/*
 * Drives the main activity's web bridge through Page for the camera, the two album pickers and
 * file downloads. Each test calls a bridge method, takes the intent the activity started and,
 * where there is one, feeds a result back with receiveResult. It then reads the JSON answer given
 * to the callback name. The photo tests write a 400x300 JPEG and expect an answer of 1440x1080, or
 * 1080x1440 when EXIF marks the photo as rotated.
 */
package com.obbenix.base.common.file;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.obbenix.Page;
import com.obbenix.ywt.activity.CusMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndDownloadTest {
    private Activity main;
    private Page page;

    @Before
    public void open() {
        main = Robolectric.buildActivity(CusMainActivity.class).setup().get();
        page = new Page(main);
        // The storage permissions are granted so the bridge calls go straight to their work
        // instead of stopping at a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears FileProvider's static cache of path strategies, so URIs in this test resolve
        // against the current application's directories rather than ones cached by an earlier
        // test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private static void photo(OutputStream out) throws Exception {
        // The stream is closed here even though the caller opened it, so the file is complete
        // before the result is delivered.
        try (OutputStream o = out) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    /**
     * Checks that the answer reports success, type ".jpg" and a base64 JPEG with the given pixel
     * size, and checks the first two bytes.
     */
    private void assertScaledJpeg(String callback, int width, int height) throws Exception {
        JSONObject answer = page.answerJson(callback);
        assertTrue(answer.getBoolean("isOk"));
        assertEquals(".jpg", answer.getString("type"));
        byte[] jpeg = Base64.decode(answer.getString("base64File"), Base64.DEFAULT);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, which yields width and height without building the bitmap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertEquals(width, bounds.outWidth);
        assertEquals(height, bounds.outHeight);
        assertArrayEquals(new byte[]{-1, -40}, Arrays.copyOf(jpeg, 2));
    }

    @Test
    public void takePhotoAnswersTheScaledPhoto() throws Exception {
        page.call("takePhoto", "{}", "cb");
        // The camera intent carries the output URI where the photo must be written.
        Intent camera = shadowOf(main).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written through the content resolver into that URI, then RESULT_OK is sent
        // with no data intent.
        photo(new FileOutputStream(main.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor()));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertScaledJpeg("cb", 1440, 1080);
    }

    @Test
    public void photoAlbumAndAlbumChooseAnswerThePickedPhoto() throws Exception {
        File picked = new File(main.getCacheDir(), "picked.jpg");
        // Both methods go through the same picker flow. Each uses its own name as the callback, so
        // their answers are kept apart.
        for (String method : new String[]{"photoAlbum", "albumChoose"}) {
            photo(new FileOutputStream(picked));
            byte[] jpeg = Files.readAllBytes(picked.toPath());
            page.call(method, "{}", method);
            Intent picker = shadowOf(main).getNextStartedActivity();
            shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            assertScaledJpeg(method, 1440, 1080);
            // The picked file is byte-for-byte unchanged, so scaling never writes back to the
            // source.
            assertArrayEquals(jpeg, Files.readAllBytes(picked.toPath()));
        }
    }

    @Test
    public void albumChooseTurnsAPhotoTakenSidewaysUpright() throws Exception {
        File picked = new File(main.getCacheDir(), "sideways.jpg");
        try (OutputStream o = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The EXIF tag marks a rotation of 90 degrees, so the 400x200 picture is expected upright
        // as 1080x1440.
        ExifInterface exif = new ExifInterface(picked.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        page.call("albumChoose", "{}", "cb");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertScaledJpeg("cb", 1080, 1440);
    }

    @Test
    public void downLoadKeepsTheServedFileAndOpensIt() throws Exception {
        MockWebServer server = new MockWebServer();
        // The Content-Disposition header supplies the saved file name, report.pdf.
        server.enqueue(new MockResponse().setHeader("Content-Disposition", "attachment; filename=\"report.pdf\"").setBody("%PDF-1.4"));
        // The URL goes in the JSON argument, and no callback name is given.
        page.call("downLoad", "{\"url\":\"" + server.url("/file?id=7") + "\"}", null);
        Intent view = null;
        // The download runs in the background, so the test polls up to 500 times at 20 ms each
        // until a started activity appears.
        for (int i = 0; i < 500 && view == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            view = shadowOf(main).getNextStartedActivity();
        }
        server.shutdown();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("/report.pdf"));
        // The viewer is granted read access to the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file is read back through the content resolver to confirm the served bytes were
        // kept.
        try (InputStream in = new FileInputStream(main.getContentResolver().openFileDescriptor(view.getData(), "r").getFileDescriptor())) {
            assertEquals("%PDF-1.4", new String(in.readAllBytes(), "UTF-8"));
        }
        assertEquals("application/pdf", view.getType());
    }
}

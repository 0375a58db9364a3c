/*
 * Robolectric tests that drive the page bridge's file, upload and cache methods by name through
 * Page on a CusMainActivity, then check the JSON answered to each callback id. Uploads go to a
 * MockWebServer whose address setUp installs as the app's base URL, so each test can queue
 * responses and read the recorded requests. file() and image() write the test files into the
 * activity's cache directory. The image cases also check that the source file's bytes survive the
 * call. The cache test reads the stored values back through ACache.
 */
package com.obbenix.h5.x5.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.obbenix.Page;
import com.obbenix.base.common.Constant;
import com.obbenix.base.common.cache.ACache;
import com.obbenix.ywt.activity.CusMainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class BridgeFilesTest {
    /** A documents provider: it names the file only by its display name, with no _data column. */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            // Every query gets this same single row, whatever the URI or projection, so any
            // document under this authority is named budget.xlsx.
            cursor.addRow(new Object[] {"budget.xlsx"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given, so the .xlsx type the fileChoose test expects cannot come
            // from this provider.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private Activity a;
    private Page page;

    @Before
    public void setUp() throws Exception {
        // Robolectric otherwise accepts any bytes as a decodable image. Turning that off lets
        // non-image files fail to decode, which the a.pdf and README cases rely on to get their
        // own bytes back.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        server.start();
        // Points the app's base URL at the mock server under /app, so default uploads arrive as
        // /app/attach/upload.do.
        Constant.buildURL("http://localhost:" + server.getPort() + "/app");
        a = Robolectric.buildActivity(CusMainActivity.class).setup().get();
        page = new Page(a);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(a.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * An 8 by 6 PNG at full quality. The tests read its bytes before a call and compare them
     * afterwards to show the call leaves this file unchanged.
     */
    private File image() throws Exception {
        File f = new File(a.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void postFileUploadsToServerAndAnswersItsJson() throws Exception {
        // The id in this body is what the answer for cb1 must carry, showing the server's JSON is
        // passed through to the page.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"ec\":\"0\",\"id\":7}"));
        File f = file("doc.txt", "hello".getBytes());
        page.call("postFile", "{\"type\":\"doc\",\"fileUrl\":\"" + f.getPath() + "\",\"biz\":\"b1\"}", "cb1");
        assertEquals(7, page.answerJson("cb1").getInt("id"));
        RecordedRequest req = server.takeRequest();
        assertEquals("/app/attach/upload.do", req.getPath());
        // (?s) lets the dots cross the multipart line breaks, and the pattern requires the file
        // name, then its content, then the biz value, in that order in the body.
        assertTrue(req.getBody().readUtf8().matches("(?s).*filename=doc.txt.*hello.*b1.*"));
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"ec\":\"0\"}"));
        // A file of the same name in the app's own files directory is answered with ec 20001 and
        // never uploaded: the request count stays at the one from the first call.
        File own = new File(a.getFilesDir(), "doc.txt");
        Files.write(own.toPath(), "own".getBytes());
        page.call("postFile", "{\"type\":\"doc\",\"fileUrl\":\"" + own.getPath() + "\"}", "cb2");
        assertEquals("20001", page.answerJson("cb2").getString("ec"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void postPicUsesPostUrlAndRefusedConnectionAnswers20002() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"ec\":\"0\"}"));
        String pic = image().getPath();
        byte[] png = Files.readAllBytes(new File(pic).toPath());
        // postUrl replaces the default upload address, so the recorded path is /up/pic rather than
        // one under /app.
        page.call("postPic", "{\"type\":\"avatar\",\"fileUrl\":\"" + pic + "\",\"postUrl\":\"" + server.url("/up/pic") + "\"}", "cb2");
        assertEquals("0", page.answerJson("cb2").getString("ec"));
        assertEquals("/up/pic", server.takeRequest().getPath());
        // The upload must not rewrite the source picture: its bytes still match those read before
        // the call.
        assertArrayEquals(png, Files.readAllBytes(new File(pic).toPath()));
        // With the server down and no postUrl, the upload to the base URL is refused, which the
        // bridge answers with ec 20002 and an empty JSON object as data.
        server.shutdown();
        page.call("postPic", "{\"type\":\"avatar\",\"fileUrl\":\"" + pic + "\"}", "cb3");
        JSONObject err = page.answerJson("cb3");
        assertEquals("20002", err.getString("ec"));
        assertEquals("{}", err.getString("data"));
    }

    @Test
    public void fileChooseAsksStoragePermissionThenAnswersChosenFileOrCancel() throws Exception {
        page.call("fileChoose", "{}", "f0");
        // Without storage permission the call ends in an activity started for result with request
        // code 10004 instead of the chooser.
        assertEquals(10004, shadowOf(a).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File f = file("note.txt", "abc".getBytes());
        page.call("fileChoose", "{}", "f1");
        // This chooser intent is reused for every later result in the test, because receiveResult
        // finds the pending request by its intent.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        JSONObject ok = page.answerJson("f1");
        assertTrue(ok.getBoolean("isOk"));
        // For a file URI the answer gives the path as data and the extension with its dot as type,
        // e.g. note.txt yields data ending in note.txt and type .txt.
        assertEquals(f.getPath() + ".txt", ok.getString("data") + ok.getString("type"));
        // YWJj is the Base64 of the file's three bytes abc.
        assertEquals("YWJj", ok.getString("base64File"));
        page.call("fileChoose", "{}", "f2");
        // A cancelled pick is answered with a message instead of file data.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("未选择文件", page.answerJson("f2").getString("msg"));
        // A content URI with no file path: the name comes from the Documents row and the content
        // from the stream registered with the resolver.
        Uri doc = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Abudget.xlsx");
        Robolectric.setupContentProvider(Documents.class, doc.getAuthority());
        shadowOf(a.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("xyz".getBytes()));
        page.call("fileChoose", "{}", "f3");
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(doc));
        JSONObject picked = page.answerJson("f3");
        // fileName keeps the extension and type repeats it: budget.xlsx plus .xlsx.
        assertEquals("budget.xlsx.xlsx", picked.getString("fileName") + picked.getString("type"));
        // eHl6 is the Base64 of xyz, the registered stream.
        assertEquals("eHl6", picked.getString("base64File"));
        File img = image();
        byte[] png = Files.readAllBytes(img.toPath());
        page.call("fileChoose", "{}", "f4");
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // Base64 of data starting with the JPEG start marker begins with /9j/, so a picked PNG is
        // answered as JPEG data.
        assertTrue(page.answerJson("f4").getString("base64File").startsWith("/9j/"));
        assertArrayEquals(png, Files.readAllBytes(img.toPath()));
        page.call("photoAlbum", "{}", "p"); // its hook stays: it must leave the file's result alone
        page.call("fileChoose", "{}", "f5");
        // A name with no dot gives an empty type.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("README", "abc".getBytes()))));
        assertEquals("", page.answerJson("f5").getString("type"));
    }

    @Test
    public void fileToBase64AnswersFileAndImage() throws Exception {
        // Bytes 1, 2, 3 encode as AQID. The pdf is answered with its raw bytes since it does not
        // decode as an image.
        File f = file("a.pdf", new byte[] {1, 2, 3});
        page.call("fileToBase64", "{\"path\":\"" + f.getPath() + "\"}", "b1");
        JSONObject doc = page.answerJson("b1");
        assertEquals("a.pdf.pdf", doc.getString("fileName") + doc.getString("type"));
        assertEquals("AQID", doc.getString("base64File"));
        File img = image();
        byte[] png = Files.readAllBytes(img.toPath());
        // An image is answered as JPEG data but under its own file name, pic.png, and the file
        // itself is not rewritten.
        page.call("fileToBase64", "{\"path\":\"" + img.getPath() + "\"}", "b2");
        JSONObject pic = page.answerJson("b2");
        assertEquals("pic.png", pic.getString("fileName"));
        assertTrue(pic.getString("base64File").startsWith("/9j/"));
        assertArrayEquals(png, Files.readAllBytes(img.toPath()));
        // With no extension, fileName is the whole name and type is empty, so the two joined give
        // README.
        page.call("fileToBase64", "{\"path\":\"" + file("README", new byte[] {1, 2, 3}).getPath() + "\"}", "b3");
        JSONObject bare = page.answerJson("b3");
        assertEquals("README", bare.getString("fileName") + bare.getString("type"));
        assertEquals("AQID", bare.getString("base64File"));
    }

    @Test
    public void cachePutAndInOrLeaveMainFillACache() throws Exception {
        ACache cache = ACache.get(a);
        // endName is stored under the key end, while endLatitude and endLongitude keep their own
        // names.
        page.call("cachePut", "{\"endName\":\"Park\",\"endLatitude\":\"30.5\",\"endLongitude\":\"114.3\"}", "c1");
        assertEquals("Park", cache.getAsString("end"));
        assertEquals("114.3", cache.getAsString("endLongitude"));
        // The boolean inMain is stored as the string true or false.
        page.call("inOrLeaveMain", "{\"inMain\":true}", "c2");
        assertEquals("true", cache.getAsString("inMain"));
        page.call("inOrLeaveMain", "{\"inMain\":false}", "c3");
        assertEquals("false", cache.getAsString("inMain"));
    }
}

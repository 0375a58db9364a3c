/*
 * Tests the HTTP helpers OkJs and OkDownload against a MockWebServer that starts and stops with
 * each test. Callbacks append into lists. await sleeps and idles the main looper so that callbacks
 * delivered on either thread are seen before the assertions.
 */
package com.obbenix.base.common.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OkHttpHelpersTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private final MockWebServer server = new MockWebServer();
    /**
     * OkJs callbacks add their tag followed by their content, so one string shows both.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Waits at most 250 rounds of 20 ms, about 5 s. It returns nothing, so a timeout shows up
        // as a failing assertion afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getAnswersJsonAndIgnoresOtherBodies() throws Exception {
        // The first reply is HTML and the second JSON; only the JSON body should reach the
        // callback.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html").setBody("<p>no</p>"));
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody("{\"a\":1}"));
        OkJs js = new OkJs((content, tag) -> results.add(tag + content));
        js.get(server.url("/page").toString(), "t1");
        // Waiting for the first request keeps the two requests in order, so each gets the reply
        // meant for it.
        server.takeRequest();
        js.get(server.url("/data").toString(), "t2");
        await(() -> !results.isEmpty());
        // The extra pause and idle give a late callback for the HTML reply a chance to appear
        // before the list is compared.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("t2{\"a\":1}"), results);
    }

    @Test
    public void downloadWritesIntoExistingFileAndDownloadStreamPostsJson() throws Exception {
        server.enqueue(new MockResponse().setBody("payload"));
        File target = new File(dir, "f.bin");
        // The target exists beforehand; the download must write into it. "payload" has 7 bytes,
        // hence the length checked below.
        target.createNewFile();
        // Any call to the JSON callback fails the test.
        new OkJs((c, t) -> fail(c)).download(server.url("/f").toString(), target);
        await(() -> target.length() == 7);
        assertEquals("payload", new String(Files.readAllBytes(target.toPath())));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("raw"));
        List<Response> raw = new ArrayList<>();
        // downloadStream posts the map as a JSON body and hands the raw Response, whatever its
        // status, to the callback. The test closes the response.
        new OkJs((Response r) -> raw.add(r)).downloadStream(server.url("/s").toString(), Collections.singletonMap("k", "v"));
        await(() -> !raw.isEmpty());
        assertEquals(201, raw.get(0).code());
        raw.get(0).close();
        // This consumes the earlier /f request, so the next takeRequest returns the stream post.
        server.takeRequest();
        assertEquals("{\"k\":\"v\"}", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void okDownloadNamesFileFromContentDispositionWithoutDirectories() throws Exception {
        // The served name tries to climb out with "../". The download must keep only "report.pdf",
        // inside the given directory.
        server.enqueue(new MockResponse().setHeader("Content-Disposition", "attachment; filename=\"../../etc/report.pdf\"").setBody("pdf"));
        File in = new File(dir, "dl/in");
        List<File> got = new ArrayList<>();
        new OkDownload((file, tag) -> got.add(file)).download(server.url("/d").toString(), in.getPath(), "t");
        // got is read right after download returns, so this OkDownload call completes before
        // returning.
        assertEquals(new File(in, "report.pdf"), got.get(0));
        assertEquals("pdf", new String(Files.readAllBytes(got.get(0).toPath())));
        assertFalse(new File(dir, "etc").exists());
        // A header without a space after the semicolon must also give its file name.
        server.enqueue(new MockResponse().setHeader("Content-Disposition", "attachment;filename=\"b.txt\"").setBody("b"));
        new OkDownload((file, tag) -> got.add(file)).download(server.url("/d").toString(), in.getPath(), "t");
        assertEquals(new File(in, "b.txt"), got.get(1));
    }

    @Test
    public void failedDownloadsReachTheirCallbacks() throws Exception {
        String gone = server.url("/gone").toString();
        // With the server shut down, both calls fail to connect.
        server.shutdown();
        List<Object> got = new ArrayList<>();
        new OkDownload((file, tag) -> got.add(tag + file)).download(gone, new File(dir, "g.bin"), "g");
        new OkJs((Response r) -> got.add(r)).downloadStream(gone, Collections.emptyMap());
        await(() -> got.size() == 2);
        // OkDownload reports a failure as a null file with its tag, giving "g" + null = "gnull".
        // OkJs hands a null Response to its callback.
        assertTrue(got.contains("gnull") && got.contains(null));
    }
}

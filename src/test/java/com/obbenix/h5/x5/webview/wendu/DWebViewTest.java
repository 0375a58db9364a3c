/*
 * Robolectric tests of how DWebView routes a page call to the Java objects registered with it and
 * answers the page. A name with a dot selects the object registered under that namespace, and a
 * plain name selects the one registered with a null namespace. A method without
 * @JavascriptInterface, an unknown namespace or an unknown method is answered with code -1. An
 * asynchronous method gets a CompletionHandler: progress calls keep the page callback, and
 * complete removes it. A thrown method error is answered as code -1, or rethrown when web contents
 * debugging is on.
 */
package com.obbenix.h5.x5.webview.wendu;

import static org.junit.Assert.*;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.obbenix.Page;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DWebViewTest {
    public static class Api {
        /**
         * Kept by later() so the test can finish the call afterwards, on the main thread or on
         * another one.
         */
        CompletionHandler<Object> handler;

        @JavascriptInterface
        public String echo(Object v) {
            return "ns:" + v;
        }

        @JavascriptInterface
        public void later(Object v, CompletionHandler<Object> h) {
            handler = h;
        }

        @JavascriptInterface
        public String fail(Object v) {
            throw new IllegalStateException("boom");
        }

        public String hidden(Object v) {
            return "x";
        }
    }

    public static class Root {
        @JavascriptInterface
        public String echo(Object v) {
            return "root:" + v;
        }
    }

    private final Api api = new Api();
    private Page page;

    @Before
    public void setUp() {
        DWebView web = new DWebView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        web.addJavascriptObject(new Root(), null);
        web.addJavascriptObject(api, "ns");
        page = new Page(web);
    }

    /**
     * No callback id: the synchronous return, a JSON object with code and data, is parsed
     * directly.
     */
    private JSONObject call(String name, String data) throws Exception {
        return new JSONObject(page.call(name, data, null));
    }

    @Test
    public void namespaceSelectsObject() throws Exception {
        assertEquals("ns:a", call("ns.echo", "\"a\"").get("data"));
        assertEquals("root:a", call("echo", "\"a\"").get("data"));
        // A JSON object argument reaches the method as an object whose text is the same JSON.
        assertEquals("ns:{\"k\":1}", call("ns.echo", "{\"k\":1}").get("data"));
        assertEquals(-1, call("ns.hidden", "1").getInt("code"));
        assertEquals(-1, call("zz.echo", "1").getInt("code"));
        assertEquals(-1, call("ns.nope", "1").getInt("code"));
    }

    @Test
    public void progressKeepsCallbackCompleteEndsIt() throws Exception {
        page.call("ns.later", "1", "cb");
        api.handler.setProgressData("p1");
        assertEquals("p1", page.answer("cb"));
        // Progress answers the callback but must not delete window["cb"], so more answers can
        // follow.
        assertFalse(page.shadow.getLastEvaluatedJavascript().contains("delete"));
        api.handler.setProgressData(2);
        assertEquals(2, page.answer("cb"));
        api.handler.complete("done");
        String last = page.shadow.getLastEvaluatedJavascript();
        assertEquals("done", page.answer("cb"));
        assertTrue(last.contains("delete window[\"cb\"]"));
        // After complete, both further calls evaluate nothing: the last evaluated script stays the
        // same.
        api.handler.complete("again");
        api.handler.setProgressData("late");
        assertEquals(last, page.shadow.getLastEvaluatedJavascript());
        page.call("ns.later", "1", "cb2");
        // Completing on a worker thread has evaluated nothing by the time the thread ends; the
        // answer 5 only shows up when cb2 is read.
        Thread worker = new Thread(() -> api.handler.complete(5));
        worker.start();
        worker.join();
        assertEquals(last, page.shadow.getLastEvaluatedJavascript());
        assertEquals(5, page.answer("cb2"));
    }

    @Test
    public void methodErrorAnsweredUnlessDebug() throws Exception {
        // The debugging flag is static, so the test sets it explicitly before each expectation and
        // leaves it on afterwards.
        DWebView.setWebContentsDebuggingEnabled(false);
        JSONObject error = call("ns.fail", "1");
        assertEquals(-1, error.getInt("code"));
        assertTrue(error.getString("data").contains("boom"));
        DWebView.setWebContentsDebuggingEnabled(true);
        assertThrows(RuntimeException.class, () -> call("ns.fail", "1"));
    }
}

package com.obbenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obbenix.h5.x5.webview.wendu.DWebView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test helper: acts as the H5 page, calling the _dsbridge object that DWebView injects and reading
 * what the native side answers to the page's callbacks.
 */
public final class Page {
    public final DWebView web;
    public final ShadowWebView shadow;
    private final DWebView.PageBridge bridge;

    public Page(Activity activity) {
        this(find(activity.getWindow().getDecorView()));
    }

    public Page(DWebView web) {
        this.web = web;
        shadow = shadowOf((android.webkit.WebView) web.getView());
        bridge = (DWebView.PageBridge) shadow.getJavascriptInterface("_dsbridge");
    }

    private static DWebView find(View view) {
        if (view instanceof DWebView) {
            return (DWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page's _dsbridge.call(name, {data, _dscbstub: callback}); returns the synchronous answer. */
    public String call(String name, String dataJson, String callback) {
        String args = "{\"data\":" + dataJson + (callback == null ? "" : ",\"_dscbstub\":\"" + callback + "\"") + "}";
        return bridge.call(name, args);
    }

    /** The value last answered to the callback, waiting up to ten seconds; null when none came. */
    public Object answer(String callback) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadow.getLastEvaluatedJavascript();
            if (script != null && script.contains("window[\"" + callback + "\"]")) {
                String literal = script.substring(script.indexOf("if(f)f(") + 7, script.lastIndexOf(");})()"));
                return new JSONTokener(literal).nextValue();
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The answer to the callback read as a JSON object (the bridge answers maps as JSON text). */
    public JSONObject answerJson(String callback) throws Exception {
        Object value = answer(callback);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject((String) value);
    }
}

package com.obbenix.h5.x5.webview.wendu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * X5 web view speaking the dsbridge.js page protocol. The page calls
 * _dsbridge.call("ns.method", '{"data":...,"_dscbstub":"dscbN"}') and reads the "data" of the
 * returned {code, data}; code 0 is a found method, -1 a name with no such method. An asynchronous
 * answer calls window[_dscbstub](value); complete also deletes that callback. A method taking more
 * than one value before its CompletionHandler (DSBridge.call) gets them from a JSON array in data.
 */
public class DWebView extends WebView {

    private static final String BRIDGE_NAME = "_dsbridge";

    private static boolean isDebug;

    private final Map<String, Object> javaScriptObjects = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new PageBridge(), BRIDGE_NAME);
    }

    /**
     * Besides the platform switch, debug mode lets a native method's exception reach the caller
     * instead of being answered to the page as code -1.
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
        isDebug = enabled;
    }

    /**
     * The object's @JavascriptInterface methods become callable as "namespace.method"; a null or
     * empty namespace is the default one, called by the bare method name.
     */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /** The object injected as window._dsbridge; the page calls its call method. */
    public class PageBridge {

        @JavascriptInterface
        public String call(String methodName, String argStr) {
            int dot = methodName.lastIndexOf('.');
            String namespace = dot < 0 ? "" : methodName.substring(0, dot);
            String name = methodName.substring(dot + 1);
            Object target = javaScriptObjects.get(namespace);
            Method method = target == null ? null : findMethod(target, name);
            if (method == null) {
                String error = "Js bridge called, but there is no @JavascriptInterface method " + methodName;
                Log.e("DWebView", error);
                return answer(-1, error);
            }
            try {
                JSONObject arg = new JSONObject(argStr == null ? "{}" : argStr);
                Object data = arg.opt("data");
                String callback = arg.optString("_dscbstub", null);
                Class<?>[] types = method.getParameterTypes();
                boolean async = types.length > 0 && types[types.length - 1] == CompletionHandler.class;
                int count = async ? types.length - 1 : types.length;
                Object[] args = new Object[types.length];
                for (int i = 0; i < count; i++) {
                    Object value = count == 1 ? data : ((JSONArray) data).opt(i);
                    args[i] = toParameter(value, types[i]);
                }
                if (async) {
                    args[count] = new PageCallback(callback);
                }
                return answer(0, method.invoke(target, args));
            } catch (JSONException | ReflectiveOperationException | RuntimeException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                if (isDebug) {
                    throw new RuntimeException(cause);
                }
                Log.e("DWebView", methodName, cause);
                return answer(-1, String.valueOf(cause));
            }
        }
    }

    private static Method findMethod(Object target, String name) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                return method;
            }
        }
        return null;
    }

    private static Object toParameter(Object value, Class<?> type) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return type == String.class ? value.toString() : value;
    }

    private static String answer(int code, Object data) {
        try {
            return new JSONObject().put("code", code).put("data", data).toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }

    private static String jsLiteral(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }

    /** Answers one asynchronous call; without a _dscbstub the answers go nowhere. */
    private class PageCallback implements CompletionHandler<Object> {
        private final String callback;
        private boolean completed;

        PageCallback(String callback) {
            this.callback = callback;
        }

        @Override
        public void complete() {
            complete(null);
        }

        @Override
        public void complete(Object retValue) {
            send(retValue, true);
        }

        @Override
        public void setProgressData(Object value) {
            send(value, false);
        }

        private synchronized void send(Object value, boolean last) {
            if (callback == null || completed) {
                return;
            }
            completed = last;
            String fn = "window[" + JSONObject.quote(callback) + "]";
            String script = "(function(){var f=" + fn + ";" + (last ? "delete " + fn + ";" : "")
                    + "if(f)f(" + jsLiteral(value) + ");})()";
            runOnPageThread(() -> evaluateJavascript(script, null));
        }
    }

    private void runOnPageThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}

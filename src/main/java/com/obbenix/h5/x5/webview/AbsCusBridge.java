/*
 * Base for objects exposed to web pages. It keeps the hosting activity and turns a page's
 * CompletionHandler into a JFunction that native helpers call with their result. Strings go to the
 * page as they are, and any other value is serialized to JSON first.
 */
package com.obbenix.h5.x5.webview;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.UtilJson;
import com.obbenix.h5.x5.webview.wendu.CompletionHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbsCusBridge {

    protected BaseActivity context;

    public void setContext(BaseActivity context) {
        this.context = context;
    }

    /**
     * One-shot: the value ends the page's call through complete.
     */
    protected JFunction buildCallBack(CompletionHandler<Object> completionHandler) {
        return (Object value) -> {
            doHandler(completionHandler, value);
            return null;
        };
    }

    /**
     * Sends each value through setProgressData, so the helper can call it many times.
     */
    protected JFunction buildKeepAliveCallBack(CompletionHandler<Object> completionHandler) {
        return (Object value) -> {
            doHandlerKeep(completionHandler, value);
            return null;
        };
    }

    protected void doHandler(CompletionHandler<Object> completionHandler, Object value) {
        if (value instanceof String) {
            completionHandler.complete(value);
        } else {
            completionHandler.complete(UtilJson.toJson(value));
        }
    }

    protected void doHandlerKeep(CompletionHandler<Object> completionHandler, Object value) {
        if (value instanceof String) {
            completionHandler.setProgressData(value);
        } else {
            completionHandler.setProgressData(UtilJson.toJson(value));
        }
    }


    /**
     * Every value is flattened with optString, so {"a":1,"b":true} becomes a→"1", b→"true"; a null
     * object gives an empty map.
     */
    protected Map<String, String> buildParamsMap(JSONObject jsonData) {
        Map<String, String> map = new HashMap<>();
        if (jsonData != null) {
            Iterator<String> iterator = jsonData.keys();

            while (iterator.hasNext()) {
                String next = iterator.next();
                map.put(next, jsonData.optString(next));
            }
        }
        return map;
    }

}

/*
 * Singleton that handles a page's request to mark whether it is on the main screen. It stores the
 * flag in ACache under "inMain" as the string "true" or "false", then reports success with the
 * flag back through the callback. Each call replaces the activity and callback kept in the fields.
 */
package com.obbenix.h5.main;

import android.content.Intent;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.cache.ACache;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MainObtain implements IActivityHook {

    private static MainObtain instance = new MainObtain();
    private BaseActivity activity;

    private JFunction callback;

    public static MainObtain getInstance() {
        return instance;
    }

    private MainObtain() {
    }

    private ACache aCache;

    public void main(Object param, BaseActivity context, JFunction completionHandler) {
        this.activity = context;
        this.callback = completionHandler;
        aCache = ACache.get(context);

        // The cast fails with ClassCastException when the parameter is not a JSONObject; a missing
        // key reads as false.
        Boolean main = ((JSONObject) param).optBoolean("inMain");

        if (main) {
            aCache.put("inMain", "true");
        } else {
            aCache.put("inMain", "false");
        }
        Map<String, Object> m = new HashMap<>();
        m.put("isOk", true);
        m.put("msg", "");
        m.put("data", main);
        callback.apply(m);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}

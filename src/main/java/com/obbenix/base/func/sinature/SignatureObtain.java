/*
 * Opens SignatureActivity from a BaseActivity with its own request code and hooks itself into that
 * activity to receive onActivityResult. It turns the result into a map and passes it to the stored
 * callback. The singleton holds one callback at a time, so a second openSignature before the first
 * answer replaces it.
 */
package com.obbenix.base.func.sinature;

import android.app.Activity;
import android.content.Intent;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.ImageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 手写签名: opens SignatureActivity and answers {isOk, msg, data: the PNG path, base64File}.
 */
public class SignatureObtain implements IActivityHook {
    private static final int REQUEST_SIGNATURE = 0x11AF;
    private static SignatureObtain instance = new SignatureObtain();
    private JFunction callback;

    private SignatureObtain() {
    }

    public static SignatureObtain getInstance() {
        return instance;
    }

    public void openSignature(BaseActivity activity, JFunction callback, Map<String, String> params) {
        this.callback = callback;
        activity.addHook(this);
        activity.startActivityForResult(new Intent(activity, SignatureActivity.class), REQUEST_SIGNATURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests that reach this hook are ignored.
        if (requestCode != REQUEST_SIGNATURE) {
            return;
        }
        String path = data == null ? null : data.getStringExtra("path");
        // Success needs both RESULT_OK and a path. Otherwise msg is the activity's own msg, or
        // 取消签名 when no msg extra came, as after back.
        boolean ok = resultCode == Activity.RESULT_OK && path != null;
        Map<String, Object> m = new HashMap<>();
        m.put("isOk", ok);
        m.put("msg", ok ? "" : (data != null && data.hasExtra("msg") ? data.getStringExtra("msg") : "取消签名"));
        m.put("data", ok ? path : "");
        if (ok) {
            m.put("base64File", ImageUtils.imageToBase64(path));
        }
        callback.apply(m);
    }
}

package com.obbenix.base.common.phone;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.JFunction;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 拨打电话功能
 */
public class CallPhone {
    /**
     * Single shared instance. activity and callback hold the arguments of a call only while it
     * runs.
     */
    private static CallPhone instance = new CallPhone();

    private BaseActivity activity;
    private JFunction callback;

    private CallPhone() {
    }

    public static CallPhone getInstance() {
        return instance;
    }

    /**
     * 拨打电话
     */
    public void call(Object param, BaseActivity activity, JFunction callback) {
        this.activity = activity;
        this.callback = callback;
        // param must be a JSONObject or the cast throws. A missing "phone" key gives an empty
        // string, so the URI becomes "tel:".
        JSONObject jParam = (JSONObject) param;
        String toPhone = jParam.optString("phone");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + toPhone);
        intent.setData(data);
        // Without CALL_PHONE the dial intent is not started. Only the permission request with code
        // 101 goes out, the answer's isOk is false, and the caller must call again after it is granted.
        Map<String, Object> m = new HashMap<>();
        if (ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE, }, 101);
            m.put("isOk", false);
            m.put("msg", "未授权拨打电话");
        } else {
            activity.startActivity(intent);
            m.put("isOk", true);
            m.put("msg", "");
        }
        m.put("data", toPhone);
        this.callback.apply(m);
        this.activity = null;
        this.callback = null;
    }
}

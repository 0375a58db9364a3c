package com.obbenix.base.common.phone;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.JFunction;

import org.json.JSONObject;

/**
 * 拨打电话功能
 */
public class CallPhone {
    /**
     * Single shared instance, so activity and callback always hold the arguments of the most
     * recent call.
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
        // 101 goes out, and the caller must call again after it is granted.
        if (ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE, }, 101);
        } else {
            activity.startActivity(intent);
        }
    }
}

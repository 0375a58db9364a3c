/*
 * Opens the QR capture screen for a result and turns its reply into a map with isOk, msg and data
 * for the caller's JFunction. The singleton keeps the latest activity and callback, so a scan
 * started later replaces them before the earlier result arrives.
 */
package com.obbenix.base.func.camera;

import android.app.Activity;
import android.content.Intent;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.func.zxing.android.CaptureActivity;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;

import java.util.HashMap;
import java.util.Map;

/***
 * 二维码扫描功能
 *
 *
 */
public class ScanQRObtain implements IActivityHook {

    private static ScanQRObtain instance = new ScanQRObtain();
    private BaseActivity activity;
    private JFunction callback;
    private final int RESULT_TAKE_QRCODE = 4575;

    private ScanQRObtain() {
    }

    public static ScanQRObtain getInstance() {
        return instance;
    }

    public void scanQR(BaseActivity activity, JFunction callback) {
        this.activity = activity;
        this.callback = callback;
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.addHook(this);
        activity.startActivityForResult(intent, RESULT_TAKE_QRCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan reports the cancel text, and a returned Intent gives codedContent as
        // data. A result with no Intent, or with another request code, still reaches the callback
        // as a failure.
        if (requestCode == RESULT_TAKE_QRCODE) {
            if (resultCode != Activity.RESULT_OK) {
                callBackJS(false,"取消扫码",null);
                return;
            } else if (data != null) {
                callBackJS(true,"扫码成功",data.getStringExtra("codedContent"));
            } else {
                callBackJS(false,"扫码失败",null);
            }
        } else {
            callBackJS(false,"扫码失败",null);
        }
    }// end onActivityResult

    /***
     * 返回JS
     */
    void callBackJS(boolean isOk, String msg, String result) {
        Map<String, Object> obj = new HashMap<String, Object>();
        obj.put("isOk", isOk);
        obj.put("msg", msg);
        // data is null on every failure and holds the decoded text only on success.
        obj.put("data", result);
        callback.apply(obj);
    }

}

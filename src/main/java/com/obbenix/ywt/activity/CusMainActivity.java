/*
 * Customer-side main screen: all of its behavior comes from the H5 host activity, and after that
 * setup runs it only paints the status bar in its own blue.
 */
package com.obbenix.ywt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import com.obbenix.h5.activity.MainH5Activity;

public class CusMainActivity extends MainH5Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(Color.parseColor("#3d9afd"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}

/*
 * Reuses the inherited web-page main screen unchanged and only recolors the status bar; new
 * intents go straight to the parent's handling.
 */
package com.obbenix.ywt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.obbenix.h5.activity.MainH5Activity;

public class DyMainActivity extends MainH5Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so this color overrides any status bar color the parent sets.
        getWindow().setStatusBarColor(Color.parseColor("#3d9afd"));
    }
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
    }
}

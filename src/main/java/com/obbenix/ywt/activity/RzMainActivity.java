/*
 * Another H5-based main screen: after the host activity's setup it paints the status bar, and both
 * on creation and on each new intent it starts a body test fetch when a name is cached.
 */
package com.obbenix.ywt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import com.obbenix.base.common.cache.ACache;
import com.obbenix.base.func.body.BodyTestObtain;
import com.obbenix.base.tool.UtilPub;
import com.obbenix.h5.activity.MainH5Activity;

import java.util.HashMap;

public class RzMainActivity extends MainH5Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(Color.parseColor("#478edb"));
        bodyTestObtain();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bodyTestObtain();
    }

    public void bodyTestObtain() {
        String name = ACache.get(this).getAsString("name");
        // Nothing is started when the cached name is empty or absent; otherwise the test starts
        // with a null second argument and an empty members map.
        if (UtilPub.isNotEmptyStr(name)) {
            HashMap<String, String> members = new HashMap<>();
            //获取测试结果
            BodyTestObtain.getInstance().startTest(this, null, members);
        }
    }

}

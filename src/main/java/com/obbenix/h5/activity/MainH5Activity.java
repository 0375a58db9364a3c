package com.obbenix.h5.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.h5.application.H5Application;
import com.obbenix.h5.x5.utils.PhotoUtil;
import com.obbenix.h5.x5.webview.WebViewTool;

/**
 * Main screen of the H5 variants: a full-screen web view on the H5 adapter's home page.
 */
public class MainH5Activity extends BaseActivity {

    /** The request code PhotoUtil.takePhoto starts the camera with. */
    private static final int REQUEST_TAKE_PHOTO = 20003;

    private WebViewTool webViewTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the subclasses' setStatusBarColor to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        webViewTool = new WebViewTool();
        webViewTool.init(this, container, H5Application.getH5Adapter().getHomePageUrl());
    }

    @Override
    public void onBackPressed() {
        if (webViewTool.canGoBack()) {
            webViewTool.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Answers the page's file chooser with the photo taken (null when cancelled, so the page can
     * choose again).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO && WebViewTool.mUploadMessage != null) {
            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                result = data != null && data.getData() != null ? data.getData() : PhotoUtil.FileUri;
            }
            WebViewTool.mUploadMessage.onReceiveValue(result);
            WebViewTool.mUploadMessage = null;
        }
    }

    @Override
    protected void onDestroy() {
        webViewTool.destroy();
        super.onDestroy();
    }
}

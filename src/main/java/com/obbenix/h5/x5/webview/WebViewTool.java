/*
 * Wraps a Tencent X5 DWebView for an H5 host activity: init builds the view, attaches it to the
 * given container, applies settings, loads the home URL and registers the JavaScript bridge
 * objects, and it must run before loadUrl, goBack, getRealView or any event delivery. Page-start
 * callbacks watch for two map web pages and hand them to the matching native map app, or to an app
 * store when it is missing, then step the web history back. Route data for those apps is read from
 * ACache. EventBus messages are forwarded to the page's routerSelect function, and destroy undoes
 * the registration and releases the view.
 */
package com.obbenix.h5.x5.webview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.cache.ACache;
import com.obbenix.base.tool.UtilPub;
import com.obbenix.h5.activity.MessageEvent;
import com.obbenix.h5.application.H5Application;
import com.obbenix.h5.x5.utils.PhotoUtil;
import com.obbenix.h5.x5.webview.wendu.DWebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance owns one web view; the activity, view and cache fields are filled in by init and
 * the open methods, so those methods assume init has already run.
 */
public class WebViewTool {
    public static final int MSG_OPEN_TEST_URL = 0;

    public static final int MSG_INIT_UI = 1;

    /**
     * Passes every message straight to the base Handler, so posting to it does nothing beyond the
     * default handling.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Read once inside init, so it has to be set before init to reach DSBridge.
     */
    public String storageUrl;
    private boolean mNeedTestPage = false;

    private boolean isLoadJs = false;

    private DWebView mWebView;
    private IJavaScriptCall jsCallback;
    private BaseActivity activity;
    private ACache aCache;

    /**
     * Each package name is used three ways: for the install check, as the target of the app
     * intent, and in the app store link.
     */
    private static final String GAODE_PKG = "com.autonavi.minimap";
    private static final String TENGXUN_PKG = "com.tencent.map";
    //判断是不是点的太快了
    private long lastBackMillis;

    /**
     * Counts onPageStarted calls; only the first call (value 0) shows the loading dialog and
     * clears the background.
     */
    private int enterTimes;
    /**
     * Shown on the first page start and dismissed in onPageFinished or in destroy, whichever comes
     * first.
     */
    ProgressDialog progressFirst;

    //超时时间 1分钟
    private long timeout = 60 * 1000;
    private Timer timer;
    private final int TIME_OUT_CODE = 5011;

    public WebViewTool(){

    }

    /**
     * The callback is stored here, but init and the other methods never read it.
     */
    public WebViewTool(IJavaScriptCall jsCallback) {
        enterTimes = 0;
        this.jsCallback = jsCallback;
    }

    private String mHomeUrl;
    private static final String JS_BRIDGE_NAME = "android";

    /**
     * Registers this object with EventBus, so every init needs a later destroy to unregister it
     * and release the view.
     */
    public void init(BaseActivity activity, ViewGroup viewGroup, String url) {
        this.activity = activity;
        this.mHomeUrl = url;
        EventBus.getDefault().register(this);
        mWebView = new DWebView(activity, null);
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // These X5 settings go through QbSdk after the view has been constructed, but before it is
        // added to the container or configured.
        QbSdk.initTbsSettings(map);
        // Fills the whole container; the view's back-navigation and event handling below all
        // operate on this one instance.
        viewGroup.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Returning false lets the web view load every URL itself, so map pages are only
                // noticed afterwards in onPageStarted.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                // Uses the view's current URL rather than the url argument when matching the map
                // pages below.
                final String loadingUrl = view.getUrl();
                // The post-increment compares the old value: the first start sees 0 and enters,
                // and every later start sees 1 or more and skips it.
                if(enterTimes++ == 0){
                    getRealView().setBackgroundColor(Color.TRANSPARENT);
                    progressFirst = ProgressDialog.show(activity, null, "请稍后,正在加载.....");
                }
                // For a page under either map prefix, the native app is launched if installed,
                // otherwise the store page opens; in both cases goBack then leaves the map page
                // out of the web view.
                if(loadingUrl.startsWith("https://mapapi.qq.com/web/mapComponents")){
                    if(checkMapAppsIsExist(activity,TENGXUN_PKG)) {
                        openTengxun();
                    }else{
                        Toast.makeText(activity,"腾讯地图未安装",Toast.LENGTH_SHORT).show();
                        openApplicationMarket(TENGXUN_PKG);
                    }
                    goBack();
                }
                if(loadingUrl.startsWith("https://m.amap.com/navigation/carmap")){
                    if(checkMapAppsIsExist(activity,GAODE_PKG)) {
                        openGaode();
                    }else{
                        Toast.makeText(activity,"高德地图未安装",Toast.LENGTH_SHORT).show();
                        openApplicationMarket(GAODE_PKG);
                    }
                    goBack();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String pageFinishUrl = view.getUrl();
                // Checked for null because the dialog only exists once a page start has happened.
                if (progressFirst != null && progressFirst.isShowing()) {
                    progressFirst.dismiss();
                }
                if(null != timer){
                    timer.cancel();
                    timer.purge();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            View myNormalView;
            View myVideoView;
            IX5WebChromeClient.CustomViewCallback callback;

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Kept in the static field, so it is shared across all instances and the last
                // chooser request replaces any earlier one.
                mUploadMessage = uploadMsg;
                PhotoUtil.getPhotoUtil().takePhoto(activity);
            }

            @Override
            public void onHideCustomView() {
                // Notifies the player first, then clears the callback so a repeated hide call does
                // not notify it twice.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                // Swaps the video view for the normal view inside the same parent container.
                if (myVideoView != null) {
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    viewGroup.addView(myNormalView);
                }
            }
        });
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);    //设置允许访问文件数据 
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);        //支持缩放
        webSetting.setBuiltInZoomControls(true);  //启用内置缩放装置
        webSetting.setUseWideViewPort(true);    //使用宽视口
        webSetting.setSupportMultipleWindows(false);    //不支持多窗口
        webSetting.setAppCacheEnabled(true);    //开启应用程序缓存 API
        webSetting.setDomStorageEnabled(true);  //开启 DOM Storage API
        webSetting.setJavaScriptEnabled(true);  //支持js
        webSetting.setGeolocationEnabled(true);

        // Long.MAX_VALUE puts no practical limit on the app cache size; the cache directories
        // below are private to the app.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // 设置缓存路径
        webSetting.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
        // 设置数据库路径
        webSetting.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        webSetting.setAppCacheEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // The cache mode is set last, so LOAD_NO_CACHE is what page loads use even though app
        // cache storage is enabled above.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        int version = QbSdk.getTbsSdkVersion();
        System.err.println("tbs版本：" + version);

        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setTextZoom(100);

        // 记录加载首页的耗时
        long time = System.currentTimeMillis();

        // An empty home URL creates the view without loading anything; callers can load a page
        // later through loadUrl.
        if (UtilPub.isNotEmpty(mHomeUrl)) {
            mWebView.loadUrl(mHomeUrl);
        }

        // The timed span covers only the loadUrl call itself; the page finishes later, in
        // onPageFinished.
        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - time));

        // createInstance must come before getInstance, so the sync call works on an initialised
        // manager.
        CookieSyncManager.createInstance(activity);
        CookieSyncManager.getInstance().sync();
        // Remote debugging of web contents is turned on only when the app is built with the
        // debuggable flag.
        DWebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        DSBridge jsInterface = new DSBridge();
        jsInterface.setContext(activity);
        // An empty storageUrl leaves whatever value DSBridge.storageUrl already holds.
        if (UtilPub.isNotEmpty(storageUrl)) {
            DSBridge.storageUrl = storageUrl;
        }
        // The default bridge goes in with a null namespace, and each custom bridge goes in under
        // its map key, after being given the activity as its context.
        mWebView.addJavascriptObject(jsInterface, null);
        Map<String, AbsCusBridge> cusBridges = H5Application.getH5Adapter().getCusBridge();
        for (Map.Entry<String, AbsCusBridge> item : cusBridges.entrySet()) {
            AbsCusBridge absCusBridge = item.getValue();
            absCusBridge.setContext(activity);
            mWebView.addJavascriptObject(absCusBridge, item.getKey());
        }

    }

    /**
     * EventBus delivers on the main thread, and the post then runs the script on the web view's
     * own queue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent messageEvent) {
        // The event text is placed between single quotes as the argument to the page's
        // routerSelect, and any result is ignored.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript("javascript:routerSelect('" + messageEvent.getMessage() + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    /**
     * Undoes init: unregisters from EventBus, closes a still-open loading dialog and destroys the
     * view if one was created.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        if (progressFirst != null && progressFirst.isShowing()) {
            progressFirst.dismiss();
        }
        if (null != mWebView) {
            mWebView.destroy();
        }
    }

    public static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Raw, static chooser callback filled by openFileChooser.
     */
    public static ValueCallback mUploadMessage;

    /**
     * 检查某个应用是否存在
     *
     * @param context
     * @param packagename //判断包名必须填写好
     * @return *true 存在 *false 不存在
     */
    public boolean checkMapAppsIsExist(Context context, String packagename) {
        // getPackageInfo throws when the package is not installed; the catch leaves packageInfo
        // null, so a missing app gives false rather than an exception.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 调起高德地图导航功能
     */
    public void openGaode() {
        // All six values come from ACache under fixed keys; a missing key gives null, which
        // Uri.encode and string concatenation pass into the URI.
        aCache = ACache.get(activity);
        String start = aCache.getAsString("start");
        String startLatitude = aCache.getAsString("latitude");
        String startLongitude = aCache.getAsString("longitude");
        String endName = aCache.getAsString("end");
        String endLatitude = aCache.getAsString("endLatitude");
        String endLongitude = aCache.getAsString("endLongitude");
        // Names are URI-encoded, while coordinates are appended as stored.
        String uri = "amapuri://route/plan?sname="+Uri.encode(start)+"&slat="+startLatitude+"&slon="+startLongitude+"&dlat="+endLatitude+"&dlon="+endLongitude+"&dname="+Uri.encode(endName)+"&dev=0&t=0";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Restricting the intent to the map package makes sure only that app resolves the amapuri
        // link.
        intent.setPackage(GAODE_PKG);
        intent.setData(Uri.parse(uri));
        activity.startActivity(intent);

    }

    /**
     * 调起腾讯地图
     */
    public void openTengxun() {
        aCache = ACache.get(activity);
        String start = aCache.getAsString("start");
        String startLatitude = aCache.getAsString("latitude");
        String startLongitude = aCache.getAsString("longitude");
        String endName = aCache.getAsString("end");
        String endLatitude = aCache.getAsString("endLatitude");
        String endLongitude = aCache.getAsString("endLongitude");
        // Unlike openGaode, the destination keys are removed after being read, so a second call
        // without new cache values has no destination.
        aCache.remove("end");
        aCache.remove("endLatitude");
        aCache.remove("endLongitude");
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("qqmap://map/routeplan?type=drive&from="+Uri.encode(start)+"&fromcoord="+startLatitude+","+startLongitude+"&to="+Uri.encode(endName)+"&tocoord="+endLatitude+","+endLongitude+"&referer=YOUR_TENCENT_MAP_KEY"));
        activity.startActivity(intent);

    }

    /**
     * 打开应用商店
     *
     * @param packageName 要打开的应用的包名
     */
    private void openApplicationMarket(String packageName) {
        // On a device with no market handler, startActivity throws; the catch shows a toast and
        // falls back to the same package page on a web store through the browser.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), "打开应用商店失败", Toast.LENGTH_SHORT).show();
            String url = "http://app.mi.com/details?id=" + packageName;
            openLinkBySystem(url);
        }
    }

    /**
     * 通过系统默认浏览器打开
     */
    private void openLinkBySystem(String url) {
        // Not wrapped in try/catch, so a missing browser handler throws to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Throttles repeated back checks: a call within one second of the previous one returns false.
     * Example: at t=5000 with lastBackMillis 0 it is set to 5000 and the history check runs; at
     * 5400 (400 ms later) it becomes 5400 and false is returned; at 6600 (1200 ms later) it resets
     * to 0 and the history check runs again.
     */
    public boolean canGoBack() {
        long nowTime = System.currentTimeMillis();
        if (lastBackMillis == 0) {
            lastBackMillis = nowTime;
        } else {
            if (nowTime - lastBackMillis < 1000) {
                lastBackMillis = nowTime;
                return false;
            } else {
                lastBackMillis = 0;
            }
        }
        // Returns true only when the view exists and has an earlier page in its history.
        if (mWebView != null && mWebView.canGoBack()) {
            return true;
        }
        return false;
    }

    /**
     * Assumes init has created the view; it is also called from onPageStarted to leave map pages.
     */
    public void goBack() {
        mWebView.goBack();
    }

    public void loadUrl(String s) {
        mWebView.loadUrl(s);
    }

    /**
     * Returns the view created by init, or null before init.
     */
    public View getRealView() {
        return mWebView;
    }

}

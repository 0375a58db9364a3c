/*
 * Tests the H5 shell activity that the application names as its main screen. It covers the home
 * page load, the JS bridge, map URLs redirected to apps or market pages, back handling, the camera
 * file chooser, EventBus routing, system info, and bridge dispatch. start builds that activity
 * from BaseApplication's main-activity class, wraps it in a Page, and keeps the controller so a
 * test can destroy it. visit loads a URL, calls the web view client's onPageStarted by hand, and
 * returns the activity the app started, if any.
 */
package com.obbenix.h5.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebChromeClient;

import com.obbenix.Page;
import com.obbenix.base.common.Constant;
import com.obbenix.base.common.cache.ACache;
import com.obbenix.base.pub.BaseApplication;
import com.obbenix.h5.x5.utils.PhotoUtil;
import com.obbenix.h5.x5.webview.WebEventMessage;
import com.obbenix.h5.x5.webview.WebViewTool;
import com.obbenix.ywt.activity.CusMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class H5ShellTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private ActivityController<? extends Activity> screen;

    private Page start() {
        Class<? extends Activity> main = BaseApplication.getApplication().getMainActivity();
        screen = Robolectric.buildActivity(main, new Intent(app, main)).setup();
        activity = screen.get();
        return new Page(activity);
    }

    private Intent visit(Page page, String url) {
        page.web.loadUrl(url);
        page.shadow.getWebViewClient().onPageStarted((android.webkit.WebView) page.web.getView(), url, null);
        // Read from the application, so intents started through any context are seen; null when
        // nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void mainScreenLoadsHomePageWithBridge() throws Exception {
        Page page = start();
        assertEquals(CusMainActivity.class, activity.getClass());
        assertEquals("http://portal.example/app/uapp/", page.shadow.getLastLoadedUrl());
        // The synchronous bridge call answers inline JSON whose data is the argument followed by
        // testSyn.
        assertEquals("xtestSyn", new JSONObject(page.call("testSyn", "\"x\"", null)).get("data"));
    }

    @Test
    public void mapRouteUrlsOpenMarketOrMapApp() {
        Page page = start();
        // Letting the page go back lets the test count which redirects also step the page back.
        page.shadow.setCanGoBack(true);
        Intent market = visit(page, "https://mapapi.qq.com/web/mapComponents/componentsMap/v1/route?type=drive");
        // The map app is not installed, so its market page opens and the page goes back once.
        assertEquals("market://details?id=com.tencent.map", market.getDataString());
        assertEquals(1, page.shadow.getGoBackInvocations());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.map";
        shadowOf(app.getPackageManager()).installPackage(info);
        ACache cache = ACache.get(activity);
        // Seeds destination name and latitude; the route URL must use them, and end is cleared
        // afterwards.
        cache.put("end", "B");
        cache.put("endLatitude", "30.1");
        Intent route = visit(page, "https://mapapi.qq.com/web/mapComponents/x");
        // With the app installed, a route plan starts with to=B and a tocoord beginning with the
        // cached latitude.
        assertTrue(route.getDataString(), route.getDataString().startsWith("qqmap://map/routeplan?type=drive&from="));
        assertTrue(route.getDataString().contains("&to=B&tocoord=30.1,"));
        assertNull(cache.getAsString("end"));
        assertEquals("market://details?id=com.autonavi.minimap",
                visit(page, "https://m.amap.com/navigation/carmap?to=1").getDataString());
        // Other URLs start nothing. A goBack count of 3 means each of the three map redirects went
        // back once and the plain URL did not.
        assertNull(visit(page, "https://portal.example/other"));
        assertEquals(3, page.shadow.getGoBackInvocations());
    }

    @Test
    public void backGoesBackInPageThenLeaves() {
        Page page = start();
        page.shadow.setCanGoBack(true);
        // The first press goes back in the page. The second finishes the activity without another
        // goBack, though the page still reports it can go back.
        activity.onBackPressed();
        assertEquals(1, page.shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(1, page.shadow.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserTakesPhoto() {
        Page page = start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        java.util.List<Object> got = new java.util.ArrayList<>();
        WebChromeClient chrome = (WebChromeClient) page.shadow.getWebChromeClient();
        // Opening the chooser for camera capture starts the camera with request code 20003.
        chrome.openFileChooser(got::add, "image/*", "camera");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(20003, camera.requestCode);
        Uri photo = Uri.parse("file:///sdcard/p.jpg");
        // Round one: a result carrying data answers that Uri to the chooser.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(photo));
        chrome.openFileChooser(got::add, "image/*", "camera");
        // Read before the no-data reply, which is expected to answer the file Uri kept in
        // PhotoUtil, a .jpg.
        Uri saved = PhotoUtil.FileUri;
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        chrome.openFileChooser(got::add, "image/*", "camera");
        // Round three: a cancel answers null and leaves no upload callback pending.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(java.util.Arrays.asList(photo, saved, null), got);
        assertTrue(saved.toString().endsWith(".jpg"));
        assertNull(WebViewTool.mUploadMessage);
    }

    @Test
    public void messageEventCallsRouterSelect() {
        Page page = start();
        // A MessageEvent makes the page run routerSelect with its text; idling lets that delivery
        // run on the main looper.
        EventBus.getDefault().post(new MessageEvent("home"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:routerSelect('home')", page.shadow.getLastEvaluatedJavascript());
        // Destroying the screen must unregister its webViewTool from EventBus.
        Object tool = ReflectionHelpers.getField(activity, "webViewTool");
        screen.destroy();
        assertFalse(EventBus.getDefault().isRegistered(tool));
    }

    @Test
    public void sysInfoAnswersAppAndDeviceValues() throws Exception {
        Page page = start();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Filled from the package info so the answer reflects this build's version.
        Constant.VERSION_NAME = info.versionName;
        Constant.VERSION_CODE = info.versionCode;
        // A fixed ANDROID_ID must come back as device_key.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        page.call("getSysInfo", "{}", "cb1");
        JSONObject sys = page.answerJson("cb1");
        assertEquals("2.0.08_release", sys.get("versionName"));
        assertEquals(208, sys.get("versionCode"));
        assertEquals("dev42", sys.get("device_key"));
        assertEquals("android", sys.get("device_type"));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, sys.getInt("device_screen_width"));
    }

    /**
     * Collects the codes of WebEventMessages posted while it is registered.
     */
    public static class Events {
        final java.util.List<Integer> codes = new java.util.ArrayList<>();

        @Subscribe
        public void on(WebEventMessage m) {
            codes.add(m.getEventCode());
        }
    }

    @Test
    public void pageCallsReachBridgeMethods() throws Exception {
        Page page = start();
        Events events = new Events();
        EventBus.getDefault().register(events);
        // signal works both directly and through call with a [name, args] array; each posts one
        // WebEventMessage.
        page.call("signal", "{\"eventCode\":101}", "s1");
        page.call("call", "[\"signal\",{\"eventCode\":102}]", "s2");
        EventBus.getDefault().unregister(events);
        assertEquals(java.util.Arrays.asList(101, 102), events.codes);
        page.call("testAsyn", "\"a\"", "cb2");
        assertEquals("a testAsyn", page.answer("cb2"));
        // hello's data is itself a JSON string, hence the double parse.
        JSONObject hello = new JSONObject(new JSONObject(page.call("hello", "\"me\"", null)).getString("data"));
        assertTrue(hello.getBoolean("isok"));
        assertEquals("hao|me", hello.get("data") + "|" + hello.get("c"));
        page.call("call", "[\"getSysInfo\",{}]", "cb3");
        assertEquals("android", page.answerJson("cb3").get("device_type"));
        // An unknown name through call answers inline with a not-found message. An unknown direct
        // method answers code -1 and names itself.
        assertEquals("没有找到当前方法", new JSONObject(page.call("call", "[\"nope\",{}]", "cb4")).get("data"));
        JSONObject unknown = new JSONObject(page.call("nope", "{}", "cb5"));
        assertEquals(-1, unknown.getInt("code"));
        assertTrue(unknown.getString("data").contains("nope"));
        // A non-object argument to signal also answers code -1.
        assertEquals(-1, new JSONObject(page.call("signal", "1", null)).getInt("code"));
    }
}

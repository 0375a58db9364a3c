/*
 * Exposes native features to a web page through @JavascriptInterface methods, each taking a
 * parameter, usually a JSONObject, and a CompletionHandler. Many methods read fields or a string
 * map from the JSON and pass the work to a singleton helper along with a callback built by
 * AbsCusBridge, and that callback later answers the page through the handler. A few methods answer
 * at once, and some never answer. The call method reaches a subset of them by name. Uploads go
 * through refuseUpload first, which accepts only paths inside the cache or external storage
 * directory. Methods that use the inherited context need setContext called first.
 */
package com.obbenix.h5.x5.webview;

import android.os.Environment;
import android.webkit.JavascriptInterface;

import com.obbenix.base.common.GlobalHelper;
import com.obbenix.base.common.file.Base64Obtain;
import com.obbenix.base.common.file.FileHelper;
import com.obbenix.base.common.file.FileObtain;
import com.obbenix.base.common.file.PhotoObtain;
import com.obbenix.base.common.http.OkJs;
import com.obbenix.base.common.http.ShellBean;
import com.obbenix.base.common.permission.PermissionUtil;
import com.obbenix.base.common.phone.CallPhone;
import com.obbenix.base.func.audio.AudioHelper;
import com.obbenix.base.func.body.BodyTestObtain;
import com.obbenix.base.func.cache.CacheObtain;
import com.obbenix.base.func.camera.ScanQRObtain;
import com.obbenix.base.func.camera.VideoObtain;
import com.obbenix.base.func.location.LocationObtain;
import com.obbenix.base.func.location.MapObtain;
import com.obbenix.base.func.sinature.SignatureObtain;
import com.obbenix.base.server.WsHelper;
import com.obbenix.h5.main.MainObtain;
import com.obbenix.h5.x5.webview.wendu.CompletionHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DSBridge extends AbsCusBridge {

    //测试所用
    private static CompletionHandler<String> completHandler;

    public static String	token;
    public static String 	storageUrl;
    public static boolean   main;

    /**
     * Returns msg's text with "testSyn" appended, e.g. "a" gives "atestSyn" and null gives
     * "nulltestSyn".
     */
    @JavascriptInterface
    public String testSyn(Object msg) {
        return  msg + "testSyn" ;
    }

    /**
     * Keeps the last handler in the static field, then answers at once with msg plus " testAsyn".
     */
    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler<String> handler) {
        completHandler = handler;
        handler.complete(msg + " testAsyn");
    }

    /**
     * Answers synchronously with a JSON string that holds isok, data, and the caller's text under
     * c; the HashMap gives no fixed key order.
     */
    @JavascriptInterface
    public String hello(String msg)
    {
        System.out.println("hello");
        Map<String,Object> data = new HashMap<>();
        data.put("isok",true);
        data.put("data","hao");
        data.put("c",msg);

        JSONObject json = new JSONObject(data);
        return json.toString();
    }

    /**
     * Dispatches a subset of the bridge methods by name and passes them the same param and
     * handler. Names not listed, such as callPhone or goMap, fall to default and do nothing here.
     * Every path returns the same fixed string, so results reach the page only through
     * completionHandler.
     */
    @JavascriptInterface
    public String call(String method, Object param, CompletionHandler<Object> completionHandler) {

        switch (method) {
            case "signal":
                signal(param,completionHandler);
                break;
            case "openSignature":
                openSignature(param, completionHandler);
                break;
            case "getSysInfo":
                getSysInfo(param, completionHandler);
                break;
            case "postPic":
                postPic(param, completionHandler);
                break;
            case "postFile":
                postFile(param, completionHandler);
                break;
            case "albumChoose":
                albumChoose(param, completionHandler);
                break;
            case "adaptIM":
                // adaptIM takes no handler, and wsConnect below takes no param.
                adaptIM(param);
                break;
            case "wsConnect":
                wsConnect(completionHandler);
                break;
            case "photoAlbum":
                photoAlbum(param, completionHandler);
                break;
            case "takePhoto":
                takePhoto(param, completionHandler);
                break;
            case "fileChoose":
                fileChoose(param, completionHandler);
                break;
            case "scanQR":
                scanQR(param, completionHandler);
                break;
            case "playAudio":
                playAudio(param, completionHandler);
                break;
            case "video":
                video(param, completionHandler);
                break;
            case "downLoad":
                downLoad(param, completionHandler);

            break;
            default:
                break;
        }
        return "没有找到当前方法";
    }

    @JavascriptInterface
    public void signal( Object param,   CompletionHandler<Object> completionHandler) {
        // optInt gives 0 when eventCode is missing. The event goes to EventBus subscribers, and
        // the handler is never completed.
        int eventCode = ((JSONObject) param).optInt("eventCode");
        EventBus.getDefault().post(new WebEventMessage(eventCode));
     }

    @JavascriptInterface
    public void openBodyTest(Object param,   CompletionHandler<Object> completionHandler) {
        // All values arrive as strings from buildParamsMap.
        Map<String, String> paramMap = buildParamsMap((JSONObject) param);

        BodyTestObtain.getInstance().startTest(context,buildCallBack(completionHandler), paramMap);
    }

    @JavascriptInterface
    public void videoAvi2Mp4(Object param,   CompletionHandler<Object> completionHandler) {
        Map<String, String> paramMap = buildParamsMap((JSONObject) param);
        VideoObtain.getInstance().avi2mp4(paramMap,buildCallBack(completionHandler));
    }

    @JavascriptInterface
    public void openSignature(Object param,     CompletionHandler<Object> completionHandler) {
        Map<String, String> paramMap = buildParamsMap((JSONObject) param);
        SignatureObtain.getInstance().openSignature(context,buildCallBack(completionHandler), paramMap);
    }

    @JavascriptInterface
    public void getSysInfo(Object param,  CompletionHandler<Object> completionHandler) {
        // The param is ignored, and the system info is sent back at once.
        doHandler(completionHandler, GlobalHelper.getSysInfo(context));
    }

    @JavascriptInterface
    public void postPic(Object param,  CompletionHandler<Object> completionHandler) {
        // The OkJs callback hands its value argument to doHandler for the page.
        OkJs js = new OkJs((value, err) -> doHandler(completionHandler,value));
        Map<String, String> p = buildParamsMap((JSONObject) param);
        // type, fileUrl and postUrl are removed so that only the remaining keys go to OkJs as
        // extra parameters; a missing key gives null.
        String type =  p.remove("type");
        String fileUrl = p.remove("fileUrl");
        String postUrl =  p.remove("postUrl");
        // The path check must come before the upload. When it refuses, the page has already been
        // answered, so returning here avoids a second reply.
        if (refuseUpload(fileUrl, completionHandler)) return;
        js.postPic(type, fileUrl,postUrl,  p);
    }

    @JavascriptInterface
    public void postFile(Object param,  CompletionHandler<Object> completionHandler) {
        OkJs js = new OkJs((value, err) -> doHandler(completionHandler,value));
        Map<String, String> p = buildParamsMap((JSONObject) param);
        String type = p.remove("type");
        String fileUrl = p.remove("fileUrl");
        String postUrl = p.remove("postUrl");
        if (refuseUpload(fileUrl, completionHandler)) return;
        // Unlike postPic, this passes the file as a File object.
        js.postFile(new File(fileUrl), type,postUrl,  p);
    }

    /**
     * A page uploads only files in the app's cache (picked copies, signatures, downloads) or on
     * external storage (photos, chosen files, videos); any other path is answered like a failed
     * upload, ec 20001.
     */
    private boolean refuseUpload(String fileUrl, CompletionHandler<Object> completionHandler) {
        try {
            // Canonical paths resolve ".." and symbolic links, so a path such as cache/../other
            // cannot get past the prefix test.
            String path = new File(fileUrl).getCanonicalPath();
            for (File dir : new File[]{context.getCacheDir(), Environment.getExternalStorageDirectory()}) {
                // The appended separator makes a sibling fail. With cache dir /data/app/cache, the
                // path /data/app/cache2/a does not match /data/app/cache/, and the directory
                // itself also fails.
                if (path.startsWith(dir.getCanonicalPath() + File.separator)) return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ShellBean shellBean = new ShellBean();
        shellBean.setEc("20001");
        shellBean.setEt("不可上传的文件: " + fileUrl);
        shellBean.setData("{}");
        // doHandler serializes the ShellBean to JSON before it reaches the page.
        doHandler(completionHandler, shellBean);
        return true;
    }

    @JavascriptInterface
    public void albumChoose(Object param,  CompletionHandler<Object> completionHandler) {
        PhotoObtain.getInstance().albumChoose(context, buildCallBack(completionHandler));
    }

    @JavascriptInterface
    public void adaptIM(Object param) {
            // optString gives an empty string for any missing key, and nothing is sent back to the
            // page.
            JSONObject json = (JSONObject) param;
            String userId = json.optString("userId");
            String userName = json.optString("userName");
            String accessToken = json.optString("accessToken");
            String timestamp = json.optString("timestamp");

        WsHelper.save(userId, userName, accessToken, timestamp);
    }

    @JavascriptInterface
    public void wsConnect(CompletionHandler<Object> completionHandler) {
        // The keep-alive callback lets WsHelper answer the page many times through setProgressData
        // instead of ending the call on the first value.
        WsHelper.connect( buildKeepAliveCallBack( completionHandler));
    }

    @JavascriptInterface
    public void photoAlbum(Object param,  CompletionHandler<Object> completionHandler) {
        // When the permission check returns false, the handler is not completed here.
        if (PermissionUtil.grantSDPermission(context)) {
            PhotoObtain.getInstance().photoAlbum(context, buildCallBack(completionHandler));
        }
    }

    @JavascriptInterface
    public void takePhoto(Object param,   CompletionHandler<Object> completionHandler) {
        PhotoObtain.getInstance().takePhoto(context, buildCallBack(completionHandler));
    }

    @JavascriptInterface
    public void fileChoose(Object param,   CompletionHandler<Object> completionHandler) {

        if (PermissionUtil.grantSDPermission(context)) {
            FileObtain.getInstance().fileChoose(context, buildCallBack(completionHandler));
        }
    }

    @JavascriptInterface
    public void inOrLeaveMain(Object param,  CompletionHandler<Object> completionHandler) {
        // MainObtain caches the inMain flag and echoes it back.
        MainObtain.getInstance().main(param,context, buildCallBack(completionHandler) );
    }

    @JavascriptInterface
    public void cachePut(Object param,  CompletionHandler<Object> completionHandler) {
        CacheObtain.getInstance().put(param,context,buildCallBack(completionHandler));
    }

    @JavascriptInterface
    public void location(Object param,   CompletionHandler<Object> completionHandler) {
        LocationObtain.getInstance().start(context, buildCallBack(completionHandler));
    }

    @JavascriptInterface
    public void scanQR(Object param,   CompletionHandler<Object> completionHandler) {
        ScanQRObtain.getInstance().scanQR(context, buildCallBack(completionHandler));
    }

    @JavascriptInterface
    public void playAudio(Object param,   CompletionHandler<Object> completionHandler) {
        JSONObject json = (JSONObject) param;
        // Missing keys give type 0, loop 1 and interval 3, and the handler is never completed.
        AudioHelper.play(json.optInt("type"), json.optInt("loop", 1), json.optInt("interval", 3), context);

    }


    @JavascriptInterface
    public void video(Object param,   CompletionHandler<Object> completionHandler) {
        VideoObtain.getInstance().video(context, buildCallBack(completionHandler));
    }

    @JavascriptInterface
    public void downLoad(Object param,   CompletionHandler<Object> completionHandler) {
        // A missing url becomes an empty string, and no reply is sent to the page.
        String url = ((JSONObject) param).optString("url");
        FileHelper.downLoad(url, context);
    }

    @JavascriptInterface
    public void callPhone(Object param,   CompletionHandler<Object> completionHandler) {
        // This method and the next two pass the raw param on and leave its parsing to the helper.
        CallPhone.getInstance().call(param,context,buildCallBack(completionHandler));
    }

    @JavascriptInterface
    public void goMap(Object param,   CompletionHandler<Object> completionHandler) {
        MapObtain.getInstance().go(param,context,buildCallBack(completionHandler));
    }

    @JavascriptInterface
    public void fileToBase64(Object param,   CompletionHandler<Object> completionHandler) {
        Base64Obtain.getInstance().fileToBase64(param,context,buildCallBack(completionHandler));
    }

}

/*
 * Sends HTTP requests through the shared OkClients clients and hands text or raw responses back on
 * the main thread. Each instance is built around one listener: IHttpResponseHandleYourself for
 * get, post, postPic, postFile and download errors, or IHttpResponseHandleYourselfRaw for
 * downloadStream. The other listener field stays null. get, post and the uploads all end in
 * callback, which runs the call on a new thread, passes on JSON bodies only and turns exceptions
 * into ShellBean JSON. postPic scales an image to a copy before handing it to postFile.
 */
package com.obbenix.base.common.http;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.obbenix.base.common.Constant;
import com.obbenix.base.common.http.unofficial.OkClients;
import com.obbenix.base.func.camera.CameraUtils;
import com.obbenix.base.pub.BaseApplication;
import com.obbenix.base.tool.UtilJson;
import com.obbenix.base.tool.UtilPub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkJs {
    /**
     * Post bodies carry this type, so JSON strings from UtilJson are sent labelled text/plain in
     * UTF-8.
     */
    private MediaType plain = MediaType.parse("text/plain; charset=utf-8");

    private IHttpResponseHandleYourself response;
    private Handler updaterHandler = new Handler(Looper.getMainLooper());

    private IHttpResponseHandleYourselfRaw responseRaw;

    /**
     * Use this constructor for get, post, postPic, postFile and download; downloadStream's success
     * path needs the raw listener instead.
     */
    public OkJs(IHttpResponseHandleYourself response) {
        this.response = response;
        this.responseRaw = null;
    }

    /**
     * Use this constructor for downloadStream; its failure branch then passes a null Response to
     * this listener.
     */
    public OkJs(IHttpResponseHandleYourselfRaw responseRaw) {
        this.responseRaw = responseRaw;
        this.response = null;
    }

    /**
     * Writes the body into target only if target already exists. Nothing is reported on success or
     * when the write is skipped; an exception reports its message with an empty tag.
     */
    public void download(String url, final File target) {
        Request request = new Request.Builder().url(url)
                .get().build();
        final Call call = OkClients.okHttpClient.newCall(request);
        new Thread(() -> {
            try (Response response = call.execute()) {
                InputStream is = null;
                if (response.body() != null) {
                    is = response.body().byteStream();
                }
                if (!target.exists() || is == null) {
                    return;
                }
                FileOutputStream fos = new FileOutputStream(target);

                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                updaterHandler.post(() -> {
                   this.response.onResult(e.getMessage(),"");
                });
            }
        }).start();
    }


    /**
     * Posts the map as JSON through postFileClient and gives the unread Response to the raw
     * listener on the main thread. The Response is not closed here, so the listener owns its body.
     */
    public void downloadStream(String url, Map<String, String> request){
        MediaType jsonMediaType = MediaType.parse("application/json;charset=utf-8");
        Request requestTemp = new Request.Builder().url(url)
                .post(RequestBody.create(jsonMediaType, UtilJson.toJson(request)))
                .build();
        final Call call = OkClients.postFileClient.newCall(requestTemp);
        new Thread(() -> {
            try {
                Response response1 = call.execute();
                updaterHandler.post(() -> {
                    responseRaw.onResult(response1);
                });
            } catch (Exception e) {
                e.printStackTrace();
                updaterHandler.post(() -> {
                    // The text listener is used when set; with the raw constructor the failure
                    // arrives as a null Response.
                    if (response != null) {
                        response.onResult(e.getMessage(),"");
                    } else {
                        responseRaw.onResult(null);
                    }
                });
            }
        }).start();
    }

    public void get(String url, String tag) {
        Request request = new Request.Builder().url(url)
                .get().build();
        callback(OkClients.okHttpClient.newCall(request), tag);
    }

    /**
     * The map overloads serialise the map to JSON and post it with an empty tag; this one also
     * sends no extra headers.
     */
    public void post(Map<String, String> request, String url) {
        post(UtilJson.toJson(request), url, "", new HashMap<>());
    }

    public void post(Map<String, String> request, String url, Map<String, String> header) {
        post(UtilJson.toJson(request), url, "", header);
    }

    public void post(String request, String url, String tag, Map<String, String> header) {

        Request.Builder temp = new Request.Builder().url(url)
                .post(RequestBody.create(plain, request));
        // addHeader appends rather than replaces, so each map entry adds one more header line.
        for (String key : header.keySet()) {
            temp.addHeader(key, header.get(key));
        }
        Request requestTemp = temp.build();
        callback(OkClients.okHttpClient.newCall(requestTemp), tag);
    }

    /**
     * @param type        上传的类型 例如type=avatar为上传头像
     * @param file        文件图片的本地路径
     * @param uploadUrl   上传url，为空时使用默认值
     * @param bizPostBody 业务自定义post-body
     */
    public void postPic(String type, String file, String uploadUrl, Map<String, String> bizPostBody) {
        // Uploads a scaled copy, not the original: getScaleBitmap gets 1080 and 1440, the bitmap
        // is saved at scaledCopyPath using the application context, and that File goes to postFile
        // with the same type.
        Bitmap bitmap = CameraUtils.getScaleBitmap(file, 1080d, 1440d);
        File image = CameraUtils.saveBitmap2File(bitmap, CameraUtils.scaledCopyPath(BaseApplication.getApplication(), file));
        postFile(image, type, uploadUrl, bizPostBody);
    }

    public void postPic(String type, String file, Map<String, String> bizPostBody) {
        Bitmap bitmap = CameraUtils.getScaleBitmap(file, 1080d, 1440d);
        File image = CameraUtils.saveBitmap2File(bitmap, CameraUtils.scaledCopyPath(BaseApplication.getApplication(), file));
        postFile(image, type, bizPostBody);
    }


    public void postFile(File fileUploader, String type, String uploadUrl, Map<String, String> bizPostBody) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // # is stripped from the name used for the content-type lookup and the upload part; for
        // example, photo#1.jpg is looked up as photo1.jpg. An unknown extension falls back to
        // application/octet-stream.
        String name = fileUploader.getName().replace("#","");
        String contentType = fileNameMap.getContentTypeFor(name);
        RequestBody fileBody = RequestBody.create(MediaType.parse(UtilPub.isEmpty(contentType) ? "application/octet-stream" : contentType), fileUploader);
        /*
         * 终于找到setType的用处。请看它的注释：
         * 表明报文体的结构=>
         * The ContentType of the entire body.
         * All pieces must be of this ContentType.
         * 也就是说报文体里面的子集的类型和它保持一致；也就是最后一个参数fileBody
         */
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.ALTERNATIVE)
                .addFormDataPart("path", Constant.PIC_PATH + type)
                .addFormDataPart("type", type)
                .addFormDataPart("_sk", "test")
                .addFormDataPart("file", fileUploader.getName(), fileBody)
                .addPart(Headers.of("Content-Disposition", "form-data; name=upload; filename=" + name), fileBody);

        // Business fields come after the fixed parts and before a final _sk part with
        // Constant._skvalue. Parts are appended, not replaced, so an earlier part with the same
        // name stays in the body.
        Iterator<String> iterator = bizPostBody.keySet().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            body.addFormDataPart(next, bizPostBody.get(next));
        }
        body.addFormDataPart("_sk", Constant._skvalue);
        MultipartBody mBody = body.build();
        String url;
        // A null, empty or literal "null" uploadUrl falls back to Constant.UPLOAD_URL.
        if (uploadUrl == null || uploadUrl.isEmpty() || uploadUrl.equals("null")) {
            url = Constant.UPLOAD_URL;
        } else {
            url = uploadUrl;
        }
        Request req = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "android")
                .post(mBody)
                .build();
        Call call = OkClients.postFileClient.newCall(req);
        // type doubles as the tag handed back with the result.
        callback(call, type);
    }


    /**
     * Builds the same body as the four-argument postFile, minus the extra file part, and always
     * sends it to Constant.UPLOAD_URL.
     */
    public void postFile(File fileUploader, String type, Map<String, String> bizPostBody) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String name = fileUploader.getName().replace("#","");
        String contentType = fileNameMap.getContentTypeFor(name);
        RequestBody fileBody = RequestBody.create(MediaType.parse(UtilPub.isEmpty(contentType) ? "application/octet-stream" : contentType), fileUploader);
        /*
         * 终于找到setType的用处。请看它的注释：
         * 表明报文体的结构=>
         * The ContentType of the entire body.
         * All pieces must be of this ContentType.
         * 也就是说报文体里面的子集的类型和它保持一致；也就是最后一个参数fileBody
         */
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.ALTERNATIVE)
                .addFormDataPart("path", Constant.PIC_PATH + type)
                .addFormDataPart("type", type)
                .addFormDataPart("_sk", "test")
                .addPart(Headers.of("Content-Disposition", "form-data; name=upload; filename=" + name), fileBody);
        Iterator<String> iterator = bizPostBody.keySet().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            body.addFormDataPart(next, bizPostBody.get(next));
        }
        body.addFormDataPart("_sk", Constant._skvalue);
        MultipartBody mBody = body.build();
        Request req = new Request.Builder()
                .url(Constant.UPLOAD_URL)
                .addHeader("User-Agent", "android")
                .post(mBody)
                .build();
        Call call = OkClients.postFileClient.newCall(req);
        callback(call, type);
    }

    /**
     * 只回调json结果；请求异常时回调包含错误码的ShellBean json
     */
    private void callback(Call call, String tag) {
        new Thread(() -> {
            // The response is closed when the block ends, so the body string must be read inside
            // it.
            try (Response response = call.execute()) {
                String result = "";
                // Only bodies whose Content-Type contains json, after spaces are removed, are
                // read; other responses and empty bodies produce no callback. A missing
                // Content-Type header throws here and is reported as a ShellBean.
                if (response.body() != null && response.header("Content-Type").replace(" ","").contains("json")) {
                    result = response.body().string();
                }
                if (UtilPub.isNotEmpty(result)) {
                    String finalResult = result;
                    // Posting to the main looper lets the listener touch the UI; finalResult gives
                    // the lambda an effectively final copy.
                    updaterHandler.post(() -> OkJs.this.response.onResult(finalResult, tag));
                }
            } catch (Exception e) {
                e.printStackTrace();
                updaterHandler.post(() -> {
                    // A failure becomes ShellBean JSON: ec 20001 with the exception message in et
                    // and data {}, or ec 20002 when a ConnectException shows no connection could
                    // be made.
                    ShellBean shellBean = new ShellBean();
                    shellBean.setEc("20001");
                    shellBean.setEt(e.getMessage());
                    shellBean.setData("{}");
                    if (e instanceof ConnectException) {
                        shellBean.setEc("20002");
                        shellBean.setData("{}");
                    }
                    String json = UtilJson.toJson(shellBean);
                    // Instances built with the raw listener have no text listener, so they get no
                    // failure report here.
                    if (OkJs.this.response != null) {
                        OkJs.this.response.onResult(json, tag);
                    }

                });
            }
        }).start();
    }

    /**
     * Variant of callback that forwards any non-empty body regardless of Content-Type and reports
     * exceptions as their plain message rather than a ShellBean.
     */
    private void nocallback(Call call, String tag) {
        new Thread(() -> {
            try {
                Response response = call.execute();
                String result = "";
                if (response.body() != null) {
                    result = response.body().string();
                }
                if (UtilPub.isNotEmpty(result)) {
                    String finalResult = result;
                    updaterHandler.post(() -> OkJs.this.response.onResult(finalResult, tag));
                }
            } catch (Exception e) {
                e.printStackTrace();
                updaterHandler.post(() -> {
                    if (OkJs.this.response != null) {
                        OkJs.this.response.onResult(e.getMessage(), tag);
                    }
                });
            }
        }).start();
    }


}

/*
 * Downloads a URL with GET through OkClients.okHttpClient, writes the body to a file and reports
 * the file to an IHttpDownload. The File overload runs on its own thread and posts the result to
 * the main looper. The path overload runs on the calling thread, takes the file name from
 * Content-Disposition and reports directly. getHeaderFileName and toBaseName reduce that header to
 * a bare file name.
 */
package com.obbenix.base.common.http;

import android.os.Handler;
import android.os.Looper;

import com.obbenix.base.common.http.unofficial.OkClients;
import com.obbenix.base.tool.UtilPub;
import com.obbenix.base.tool.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okttp 下载文件
 */
public class OkDownload {

    /**
     * Main-looper handler, so the threaded overload calls the listener on the UI thread.
     */
    private Handler updaterHandler = new Handler(Looper.getMainLooper());

    private IHttpDownload response;

    public OkDownload(IHttpDownload response) {
        this.response = response;
    }


    public void download(String url, final File target, String tag) {
        // The body is written only if target exists after ZipUtils.createFile and the response has
        // a body; otherwise the listener still gets target unchanged.
        ZipUtils.createFile(target);
        Request request = new Request.Builder().url(url)
                .get().build();
        final Call call = OkClients.okHttpClient.newCall(request);
        new Thread(() -> {
            try (Response response = call.execute()) {
                InputStream is = null;
                if (response.body() != null) {
                    is = response.body().byteStream();
                }
                if (target.exists() && is != null) {
                    FileOutputStream fos = new FileOutputStream(target);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                }
                // On success the listener always gets target back, even when nothing was written;
                // any exception gives it null instead.
                updaterHandler.post(() -> OkDownload.this.response.onResult(target, tag));
            } catch (Exception e) {
                e.printStackTrace();
                updaterHandler.post(() -> OkDownload.this.response.onResult(null, tag));
            }
        }).start();
    }


    /**
     * 以get方式下载文件。
     *
     * @param url    下载文件的链接
     * @param path   保存文件的路径
     * @param tag    下载文件的标志
     * @throws IOException
     */
    public void download(String url, String path, String tag) throws IOException {

        Request request = new Request.Builder().url(url)
                .get().build();
        // This call blocks, so this overload must not run on the main thread, where Android
        // forbids network access.
        Response response = OkClients.okHttpClient.newCall(request).execute();
        InputStream is=null;
        if (response.body() != null) {
            is = response.body().byteStream();
        }
        //获取头部信息
        String fileName = getHeaderFileName(response);
        // getHeaderFileName returns an empty name when the header is missing or cannot be split
        // into parts.
        File target = new File(path, fileName);
        ZipUtils.createFile(target);
        if (target.exists() && is != null) {
            FileOutputStream fos = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
        }
        response.close();
        this.response.onResult(target, tag);
    }

    /**
     * 从okHttp的response中获取fileName
     *
     * @param response
     * @return
     */
    private String getHeaderFileName(Response response) {
        String dispositionHeader = response.header("Content-Disposition");

        if (UtilPub.isNotEmpty(dispositionHeader)) {
            // Normalises the header so it splits on "; ". For example, attachment;filename="a.pdf"
            // becomes attachment; filename="a.pdf", and its second piece gives a.pdf once
            // filename= and the quotes are removed.
            dispositionHeader = dispositionHeader.replace("attachment;filename=","attachment; filename=").replace("filename*=utf-8","");
            String[] dispositionHeaders = dispositionHeader.split("; ");
            if (dispositionHeaders.length > 1) {
                return toBaseName(dispositionHeaders[1].replace("filename=", "").replace("\"", ""));
            }
        }

        return "";
    }

    /**
     * 只保留文件名部分，去掉其中的目录
     */
    private String toBaseName(String name) {
        // getName keeps only the last path segment, so ../../x.apk becomes x.apk; a bare . or ..
        // gives an empty name.
        String baseName = new File(name).getName();
        if (".".equals(baseName) || "..".equals(baseName)) {
            return "";
        }
        return baseName;
    }

}

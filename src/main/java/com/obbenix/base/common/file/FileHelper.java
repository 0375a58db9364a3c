/*
 * Helpers for files the app receives. downLoad fetches a URL on a background thread into the
 * cache's "download" folder, and the OkDownload callback posts openFile to the main thread, which
 * shows the file through an ACTION_VIEW intent on a FileProvider URI. getFilePathByUri turns a
 * file or content URI into a path, and fileToBase64 passes a file's path to ImageUtils.
 */
package com.obbenix.base.common.file;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.obbenix.base.common.http.OkDownload;
import com.obbenix.base.pub.BaseApplication;
import com.obbenix.base.tool.AppFileUtils;
import com.obbenix.base.tool.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;
import okio.Okio;

public class FileHelper {
    /**
     * Downloads the file into the app's cache, under the name the server gives, then opens it.
     */
    public static void downLoad(String url, Context context) {
        File dir = AppFileUtils.getCacheDir(context, "download");
        Handler main = new Handler(Looper.getMainLooper());
        // download is called off the main thread; an IOException is only printed, and then nothing
        // is opened.
        new Thread(() -> {
            try {
                // Opening is posted to the main looper, whatever thread the callback runs on.
                new OkDownload((file, tag) -> main.post(() -> openFile(context, file))).download(url, dir.getPath(), "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static void openFile(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, BaseApplication.getApplication().getProviderAuth(), file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // NEW_TASK lets a non-activity context start the viewer; the read grant lets the viewer
        // open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The path of a file or content URI. When the provider names no file (a document URI), its
     * content is copied into the app's cache under its display name; null when that fails too.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        // A file URI already carries its path, so no query is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String path = null;
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // A missing column has index -1, which is treated as null instead of being read.
                path = data < 0 ? null : cursor.getString(data);
                name = display < 0 ? null : cursor.getString(display);
            }
        }
        // The content is copied only when no DATA path came back but a display name did. For
        // example, a document named scan.jpg becomes picked/scan.jpg in the cache, and a later
        // pick with the same name overwrites it.
        if (path == null && name != null) {
            File copy = new File(AppFileUtils.getCacheDir(context, "picked"), name);
            try (InputStream in = resolver.openInputStream(uri); BufferedSink out = Okio.buffer(Okio.sink(copy))) {
                out.writeAll(Okio.source(in));
                // The path is set only after writeAll finishes, so a failed copy leaves it null.
                path = copy.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public static String fileToBase64(File file) {
        return ImageUtils.imageToBase64(file.getPath());
    }
}

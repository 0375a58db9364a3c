/*
 * Keeps SQLite files out of the default database folder by wrapping a Context. getDatabasePath
 * resolves each name under the cache directory that AppFileUtils.getCacheDir gives for the stored
 * path, and both openOrCreateDatabase overloads open the file at that location. DbEngine hands
 * this wrapper to SQLiteOpenHelper, so the helper's "data.db" lands there.
 */
package com.obbenix.base.common.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.obbenix.base.tool.AppFileUtils;

import java.io.File;

//重写ContextWrapper类
public class DatabaseContext extends ContextWrapper {
    private static final String DEBUG_CONTEXT = "DatabaseContext";
    private String path = null;

    public DatabaseContext(Context base, String path) {
        super(base);
        this.path = path;
    }

    @Override
    /**
     * 获得数据库文件对象，位于path对应的缓存目录下
     * @param name
     */
    public File getDatabasePath(String name) {
        File dbDir = AppFileUtils.getCacheDir(this, path);
        //返回数据库文件对象
        return new File(dbDir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        // The error handler is dropped and the call goes to the three-argument overload, so both
        // entry points open the same file.
        return openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        // The mode and factory arguments are ignored; passing a null factory gives the platform's
        // default cursors.
        return SQLiteDatabase.openOrCreateDatabase(
                getDatabasePath(name), null);
    }
}

/*
 * Holds at most one DbEngine per catalog key for the whole process. Each init method builds the
 * engine and runs checkVersion before registering it, so if the check throws, nothing is stored.
 * The static getters return null until the matching init has run. A second initUserDb call
 * replaces the stored user engine. The system database uses an empty path, and each user's
 * database uses a directory named by user_id.
 */
package com.obbenix.base.common.database;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库工厂类
 */
public class DbFactory {
    public static final String DB_CATALOG_SYS = "sys";
    public static final String DB_CATALOG_USER = "user";

    private static DbFactory instance = new DbFactory();

    public static DbFactory getInstance() {
        return instance;
    }

    private Map<String, DbEngine> MapDb = new HashMap<>();

    public void initSysDb(Context context) throws Exception {
        DbEngine db = new DbEngine(context, DB_CATALOG_SYS, "");
        db.checkVersion();
        MapDb.put(DB_CATALOG_SYS, db);
    }

    public void initUserDb(Context context, String user_id) throws Exception {
        DbEngine db = new DbEngine(context, DB_CATALOG_USER, user_id);
        db.checkVersion();
        MapDb.put(DB_CATALOG_USER, db);
    }

    public static DbEngine getSysDb() {
        return instance.getDbByCatalog(DB_CATALOG_SYS);
    }

    public static DbEngine getUserDb() {
        return instance.getDbByCatalog(DB_CATALOG_USER);
    }

    public static DbEngine getDb(String catalog) {
        return instance.getDbByCatalog(catalog);
    }

    public DbEngine getDbByCatalog(String catalog) {
        return MapDb.get(catalog);
    }
}

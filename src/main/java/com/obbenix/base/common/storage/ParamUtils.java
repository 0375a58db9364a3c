/*
 * Stores string parameters as name/value rows in one of two places, chosen by the sysLevel flag of
 * every method: the system table in the system database or the user table in the user database.
 * Each method picks the table and the DbEngine from DbFactory the same way, and only the key and
 * value travel as bound parameters.
 */
package com.obbenix.base.common.storage;

import com.obbenix.base.common.database.DbEngine;
import com.obbenix.base.common.database.DbFactory;
import com.obbenix.base.common.database.UtilCursor;
import com.obbenix.base.common.database.intf.IDBCallback;

public class ParamUtils {
    public final static String STORE_SYS_LEVEL = "TB_SYS_PARAM";
    public final static String STORE_USER_LEVEL = "TB_US_PARAM";

    private static ParamUtils instance = new ParamUtils();

    private ParamUtils() {
    }

    public static ParamUtils getInstance() {
        return instance;
    }

    public void setItem(boolean sysLevel, String key, String value) throws Exception {
        String tableName;
        DbEngine db;
        if (sysLevel) {
            tableName = STORE_SYS_LEVEL;
            db = DbFactory.getSysDb();
        } else {
            tableName = STORE_USER_LEVEL;
            db = DbFactory.getUserDb();
        }
        // Deleting before inserting keeps one row per key when all writes go through setItem; for
        // example, setting key a to 1 and then to 2 leaves only the row a=2.
        db.update("delete from " + tableName + " where p_name=?", key);
        db.update("insert into " + tableName + "(p_name, p_val)values(?, ?)", key, value);
    }

    public String getItem(boolean sysLevel, String key) throws Exception {
        String sql;
        DbEngine db;
        if (sysLevel) {
            sql = "select p_val from " + STORE_SYS_LEVEL + " where p_name=?";
            db = DbFactory.getSysDb();
        } else {
            sql = "select p_val from " + STORE_USER_LEVEL + " where p_name=?";
            db = DbFactory.getUserDb();
        }
        return db.query(sql, new IDBCallback() {
            @Override
            public Object extractData(UtilCursor c) throws Exception {
                String ret = null;
                // Only the first matching row is read; when the key has no row the result is null.
                if (c.next()) {
                    ret = c.getStringIgnoreNull("p_val");
                }
                return ret;
            }
        }, key);
    }

    public void removeItem(boolean sysLevel, String key) throws Exception {
        String tableName;
        DbEngine db;
        if (sysLevel) {
            tableName = STORE_SYS_LEVEL;
            db = DbFactory.getSysDb();
        } else {
            tableName = STORE_USER_LEVEL;
            db = DbFactory.getUserDb();
        }
        // A key with no row matches nothing, so the delete simply affects no rows.
        db.update("delete from " + tableName + " where p_name=?", key);
    }
}

/*
 * Tests ParamUtils key-value storage at system and user level on the databases DbFactory opens in
 * the cache directory. It also tests the schema upgrades that initSysDb runs: adding a column when
 * a table's recorded version is older, and creating a table missing from the catalog. count reads
 * one integer from a query.
 */
package com.obbenix.base.common.storage;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbenix.base.common.database.DbEngine;
import com.obbenix.base.common.database.DbFactory;
import com.obbenix.base.common.database.SqlPara;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParamUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ParamUtils params = ParamUtils.getInstance();

    /**
     * Returns the first column of the first row, or -1 when the query yields no row.
     */
    private static int count(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void setGetReplaceRemoveAtSysAndUserLevel() throws Exception {
        DbFactory.getInstance().initSysDb(app);
        DbFactory.getInstance().initUserDb(app, "u1");
        // The system database sits at cacheDir/data.db and the user database in a subdirectory
        // named after the user id.
        assertTrue(new File(app.getCacheDir(), "data.db").exists());
        assertTrue(new File(app.getCacheDir(), "u1/data.db").exists());
        for (boolean sys : new boolean[]{true, false}) {
            // The first value contains a single quote. The second set must replace it, which the
            // row count of 1 confirms.
            params.setItem(sys, "k", "a'1");
            params.setItem(sys, "k", "v2");
            assertEquals("v2", params.getItem(sys, "k"));
            // The two levels are stored apart, so a key set at one level is absent at the other.
            assertNull(params.getItem(!sys, "k"));
            String table = sys ? ParamUtils.STORE_SYS_LEVEL : ParamUtils.STORE_USER_LEVEL;
            SQLiteDatabase db = (sys ? DbFactory.getSysDb() : DbFactory.getUserDb()).getReadableDatabase();
            assertEquals(1, count(db, "select count(*) from " + table + " where p_name=?", "k"));
            params.removeItem(sys, "k");
            assertNull(params.getItem(sys, "k"));
        }
    }

    @Test
    public void raisedModelVersionAddsItsColumn() throws Exception {
        // Builds an old database: the catalog records TB_SYS_PARAM at version 0, and the table has
        // no p_val column. Opening it through DbFactory must upgrade it.
        File file = new File(app.getCacheDir(), "data.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE TB_SYS_TABLE_DBVERSION(table_name TEXT PRIMARY KEY NOT NULL ,version INTEGER)");
        old.execSQL("insert into TB_SYS_TABLE_DBVERSION values('TB_SYS_PARAM', 0)");
        old.execSQL("CREATE TABLE TB_SYS_PARAM(p_name TEXT)");
        old.execSQL("insert into TB_SYS_PARAM values('old')");
        old.setVersion(1);
        old.close();
        DbFactory.getInstance().initSysDb(app);
        params.setItem(true, "k", "v");
        assertEquals("v", params.getItem(true, "k"));
        assertEquals("", params.getItem(true, "old"));
        SQLiteDatabase db = DbFactory.getSysDb().getReadableDatabase();
        // After the upgrade the catalog records version 1 for the table.
        assertEquals(1, count(db, "select version from TB_SYS_TABLE_DBVERSION where table_name=?", "TB_SYS_PARAM"));
    }

    @Test
    public void tableNewToTheCatalogIsCreatedAndLobUpdateStaysInCallersTransaction() throws Exception {
        DbFactory.getInstance().initSysDb(app);
        SQLiteDatabase old = DbFactory.getSysDb().getWritableDatabase();
        // Dropping the table and emptying the catalog leaves the table unknown, so the next
        // initSysDb must create it again.
        old.execSQL("DROP TABLE TB_SYS_PARAM");
        old.execSQL("delete from TB_SYS_TABLE_DBVERSION");
        DbFactory.getInstance().initSysDb(app);
        params.setItem(true, "k", "v");
        assertEquals("v", params.getItem(true, "k"));
        // A LOB insert run inside doTransaction must be committed with that transaction and read
        // back through ParamUtils.
        SqlPara lob = new SqlPara();
        lob.sql = "insert into TB_SYS_PARAM(p_name,p_val) values(?,?)";
        lob.paras = new Object[]{"pic", "b"};
        lob.hasLob = true;
        DbEngine db = DbFactory.getSysDb();
        db.doTransaction(() -> db.update(lob));
        assertEquals("b", params.getItem(true, "pic"));
    }
}

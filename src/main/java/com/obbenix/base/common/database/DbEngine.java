/*
 * Manages one SQLite file, "data.db", per catalog and keeps one read and one write connection,
 * reopening either when it is missing or closed. Queries hand a UtilCursor to an IDBCallback and
 * close the cursor afterwards, while writes run inside transactions. On first open, onCreate
 * builds the version table and the catalog's tables from ModelEntityFactory. checkVersion then
 * compares each model's version with the recorded one, adds missing columns to tables whose
 * version rose, creates tables for new models and writes the versions back in one transaction.
 * DbFactory runs checkVersion right after construction.
 */
package com.obbenix.base.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obbenix.base.common.database.intf.AbsDbWorker;
import com.obbenix.base.common.database.intf.IDBCallback;
import com.obbenix.base.common.database.intf.IDbWorker;
import com.obbenix.base.common.database.intf.entityConfig.ModelConfig.ModelConsts;
import com.obbenix.base.common.database.intf.entityConfig.ModelConfig.ModelEntity;
import com.obbenix.base.common.database.intf.entityConfig.ModelConfig.ModelEntityFactory;
import com.obbenix.base.common.database.intf.entityConfig.ModelConfig.ModelField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作类
 */
public class DbEngine extends SQLiteOpenHelper {

    /**
     * Both connections are opened lazily by the ensure methods and dropped only through
     * closeDatabase.
     */
    private SQLiteDatabase readdb = null;
    private SQLiteDatabase writedb = null;

    /**
     * 获取可读readdb
     */
    public SQLiteDatabase ensureReaddb() throws Exception {
        // Covers both first use and a connection closed by closeDatabase; a later call simply
        // reopens it.
        if (readdb == null || !readdb.isOpen()) {// 检查连接是否是关闭的
            readdb = getReadableDatabase();
        }
        if (readdb == null) {
            throw new Exception("获取数据库失败！");
        }
        return readdb;

    }

    /**
     * 获取可读写writedb
     */
    public SQLiteDatabase ensureWritedb() throws Exception {
        if (writedb == null || !writedb.isOpen()) {
            writedb = getWritableDatabase();
        }
        if (writedb == null) {
            throw new Exception("获取数据库失败！");
        }
        return writedb;
    }

    public void closeDatabase() {
        this.closeDb(readdb);
        this.closeDb(writedb);
    }

    private void closeDb(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }


    /**
     * Android nests transactions, so update calls made inside the worker join this one. An
     * exception from the worker skips setTransactionSuccessful, and endTransaction then rolls back
     * everything the worker wrote.
     */
    public void doTransaction(IDbWorker worker) throws Exception {
        // 在一个事务中执行worker的工作
        this.ensureWritedb();
        writedb.beginTransaction();
        try {
            worker.work();
            writedb.setTransactionSuccessful();
        } finally {
            writedb.endTransaction();
        }
    }

    /**
     * The callback's result is cast unchecked to T, so the caller's expected type must match what
     * the callback returns.
     */
    @SuppressWarnings("unchecked")
    public <T> T query(String sql, IDBCallback extractData, Object... paras) throws Exception {
        this.ensureReaddb();

        String[] paras_string = new String[paras.length];
        // Each parameter is bound as its toString text; a null parameter throws
        // NullPointerException here.
        for (int i = 0; i < paras.length; i++) {
            paras_string[i] = paras[i].toString();
        }

        Cursor rs = readdb.rawQuery(sql, paras_string);
        UtilCursor utcr = new UtilCursor();
        utcr.rs = rs;
        try {
            // The cursor is closed in finally even if extraction fails, so a callback must not
            // keep the UtilCursor after it returns.
            return (T) extractData.extractData(utcr);
        } finally {
            rs.close();
        }
    }


    //当sql语句中存在blob数据时，不在此处开启事务
    public void update(SqlPara sqlPara) throws Exception {
        this.ensureWritedb();//保证writedb可用
        // With hasLob set, the statement runs straight on writedb. It joins any transaction the
        // caller has open, or commits on its own if none is open.
        if (!sqlPara.hasLob) {//如果不存在blob数据，则默认要开启一个子事务
            writedb.beginTransaction();
        }

        try {
            writedb.execSQL(sqlPara.sql, sqlPara.paras);
            if (!sqlPara.hasLob) {
                writedb.setTransactionSuccessful();//设置事务成功标志，默认不成功
            }
        } finally {
            if (!sqlPara.hasLob) {
                writedb.endTransaction();
            }
        }
    }

    public void update(String sql, Object... paras) throws Exception {
        this.ensureWritedb();//保证writedb可用
        // Each call is its own transaction unless it runs inside doTransaction, where it nests
        // into the outer one.
        writedb.beginTransaction();
        try {
            writedb.execSQL(sql, paras);
            writedb.setTransactionSuccessful();
        } finally {
            writedb.endTransaction();
        }
    }

    /**
     * paras.get(0).toArray()为第一条，第i，i∈[0,n)，paras.get(n).toArray()为最后一条
     */
    public void updateBatchSameSql(String sql, List<List<Object>> paras) throws Exception {
        // Each inner list is one row of bind values for the same statement. A failure on any row
        // rolls back every earlier row, and an empty list commits nothing.
        this.ensureWritedb();//保证writedb可用
        writedb.beginTransaction();
        try {
            for (List<Object> objects : paras) {
                writedb.execSQL(sql, objects.toArray());
            }
            writedb.setTransactionSuccessful();
        } finally {
            writedb.endTransaction();
        }
    }

    /**
     * Works like the List version: each inner array is one row of bind values, all in a single
     * transaction.
     */
    public void updateBatchSameSql(String sql, Object[][] paras) throws Exception {
        this.ensureWritedb();//保证writedb可用
        writedb.beginTransaction();
        try {
            for (Object[] objects : paras) {
                writedb.execSQL(sql, objects);
            }
            writedb.setTransactionSuccessful();
        } finally {
            writedb.endTransaction();
        }
    }

    public boolean recordIsExists(String sql, Object... paras) throws Exception {
        this.ensureReaddb();
        // True when the query yields at least one row; only the first row is checked.
        return this.query(sql, new IDBCallback<Boolean>() {
            @Override
            public Boolean extractData(UtilCursor rs) throws Exception {
                return rs.next();
            }
        }, paras);
    }

    public int queryCount(String sql, Object... paras) throws Exception {
        this.ensureReaddb();

        // The query is wrapped as a subquery, e.g. "select id from t where a=?" becomes "SELECT
        // COUNT(0) count FROM(select id from t where a=?) AAA". COUNT always returns one row, so
        // the result of next() is not checked.
        return this.query("SELECT COUNT(0) count FROM(" + sql + ") AAA", new IDBCallback<Integer>() {
            @Override
            public Integer extractData(UtilCursor rs) throws Exception {
                rs.next();
                return rs.getIntNotException("count");
            }
        }, paras);
    }

    /**
     * Selects which model entities are created and version-checked for this database.
     */
    private String catalog = null;//数据库类型：sys和user

    public DbEngine(Context context, String catalog, String path) {
        // Every catalog uses the same file name, so catalogs differ only by the path directory.
        // Because the version is fixed at 1, onUpgrade never fires, and schema changes go through
        // checkVersion instead.
        super(new DatabaseContext(context, path), "data.db", null, 1);//数据库文件位于DatabaseContext按path指定的缓存目录下
        this.catalog = catalog;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //若不存在，则建立表版本管理系统
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_SYS_TABLE_DBVERSION(table_name TEXT PRIMARY KEY NOT NULL ,version INTEGER);");//数据库表版本管理系统

        // Tables are created on the db passed in, not on writedb, because this runs while the
        // helper is opening the connection.
        List<String> listSql = ModelEntityFactory.getInstance().buildCreateSql(this.catalog);
        //执行SQL语句
        for (String sql : listSql) {
            db.execSQL(sql);
        }
    }

    /**
     * Left empty because the helper version never changes from 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * 通过TB_SYS_TABLE_DBVERSION表进行版本控制
     * 对比TB_SYS_TABLE_DBVERSION表和提供的版本比对，并进行相应更新
     */
    public void checkVersion() throws Exception {
        // The query opens the database, which on first use runs onCreate, so
        // TB_SYS_TABLE_DBVERSION exists before it is read.
        //通过TB_SYS_TABLE_DBVERSION获取所有表的表名和版本号
                Map<String, Integer> map = query("select table_name,version from TB_SYS_TABLE_DBVERSION"
                , new IDBCallback() {//接口IDBCallback，表示数据库查询后，执行对应方法
                    @Override
                    public Map<String, Integer> extractData(UtilCursor rs) throws Exception {
                        // getStringIgnoreNull turns a null table_name into "", so such a row is
                        // keyed by the empty string.
                        Map<String, Integer> map = new HashMap<>();
                        while (rs.next()) {
                            map.put(rs.getStringIgnoreNull("table_name"), rs.getIntNotException("version"));
                        }
                        return map;
                    }
                });

        // Insert rows are [name, version] and update rows are [version, name], matching the
        // placeholder order of the two statements in the transaction below.
        final List<List<Object>> paras_insert = new ArrayList<>();
        final List<List<Object>> paras_update = new ArrayList<>();
        //初始化表版本管理
        List<ModelEntity> list = ModelEntityFactory.getInstance().getEntityList(this.catalog);
        // Example: recorded {A=1}, models A v2 and B v1. A gets updateTable and update row [2,
        // "A"], and B gets insert row ["B", 1]. A model whose version is equal to or lower than
        // the recorded one is left alone.
        for (ModelEntity model : list) {
            String tableName = model.getEntityName();
            // A missing name means the table is not yet recorded, so it is inserted with the
            // model's version, and created below if missing.
            if (map.get(tableName) == null) {//该表新建还未添加到TB_SYS_TABLE_DBVERSION
                List<Object> parms = new ArrayList<>();
                parms.add(tableName);
                parms.add(model.getVersion());
                paras_insert.add(parms);
            } else if (model.getVersion() > map.get(tableName))//该表更新还未update到TB_SYS_TABLE_DBVERSION
            {
                // Columns are added before the version is recorded. If this throws, no version
                // rows are written and the next run retries; columns already added stay, since
                // each ALTER commits on its own.
                updateTable(model);
                List<Object> parms = new ArrayList<>();
                parms.add(model.getVersion());
                parms.add(tableName);
                paras_update.add(parms);
            }
            //不存在写入TB_SYS_TABLE_DBVERSION
            //存在：版本号不同：更新TB_SYS_TABLE_DBVERSION
        }
        // Table creation runs only when some model is unrecorded, and then every create statement
        // for the catalog is run again.
        if (!paras_insert.isEmpty()) {
            for (String sql : ModelEntityFactory.getInstance().buildCreateSql(this.catalog)) {
                update(sql);//建表语句均为CREATE TABLE IF NOT EXISTS
            }
        }
        //在一个事务中写入TB_SYS_TABLE_DBVERSION的新增和更新记录
        this.doTransaction(new AbsDbWorker() {//接口IDbWorker
            @Override
            public void work() throws Exception {
                updateBatchSameSql("insert into TB_SYS_TABLE_DBVERSION(table_name,version)values(?, ?)", paras_insert);
                updateBatchSameSql("update TB_SYS_TABLE_DBVERSION set version = ? where table_name = ?", paras_update);
            }
        });
    }

    private void updateTable(ModelEntity modelEntity) throws Exception {
        StringBuilder sql = new StringBuilder();
        // The single row is not needed. The cursor's column names come from the statement, so the
        // check also works on an empty table.
        sql.append("select * from ")
                .append(modelEntity.getEntityName())
                .append(" limit 1");

        final List<ModelField> modelFields = modelEntity.getFields();

        List<ModelField> nonexistentField = query(sql.toString(), new IDBCallback() {

            @Override
            public List<ModelField> extractData(UtilCursor rs) throws Exception {
                List<ModelField> result = new ArrayList<>();
                for (int i = 0; i < modelFields.size(); i++) {
                    if (!rs.containsField(modelFields.get(i).name)) {
                        result.add(modelFields.get(i));
                    }
                }
                return result;
            }
        }, new Object[]{});

        // Only columns missing from the table are handled; existing columns are left as they are.
        // Each ALTER runs in its own transaction, with the SQL type taken from the field's type
        // value.
        for (ModelField modelField : nonexistentField) {
            String fieldType = ModelConsts.FieldType.getSqlTypeByValue(modelField.type);
            this.update("ALTER TABLE " + modelEntity.getEntityName() + " ADD COLUMN "
                    + modelField.name + " " + fieldType + ";");
        }


    }
}

package com.obbenix.base.common.database;

import android.database.Cursor;

import java.sql.SQLException;

/**
 * Wraps an Android Cursor with column-by-name getters; DbEngine.query sets the public rs field
 * before handing the wrapper to a callback. Every name-based getter looks up the column index on
 * each call.
 */
public class UtilCursor {//android结果集
    public Cursor rs;

    /**
     * 将标记移到下一笔记录，若移到正确笔记录返回true
     */
    public boolean next() throws Exception {
        // Returns false once past the last row, and on the first call when the result is empty.
        return this.rs.moveToNext();
    }

    /**
     * 关闭结果集
     */
    public void close() {
        // The check lets close be called more than once.
        if (!this.rs.isClosed()) {
            this.rs.close();
        }
    }

    /**
     * 判断结果集是否关闭
     */
    public Boolean isClosed() {
        return this.rs.isClosed();
    }

    /**
     * 判断结果集是否包含指定列
     */
    public boolean containsField(String fieldName) {
        // getColumnIndex returns -1 for an absent column, which is why the test is >= 0.
        int colIndex = rs.getColumnIndex(fieldName);
        return colIndex >= 0;
    }

    /**
     * 获得指定列的字符串
     * 若为null或等于"-"则返回""
     */
    public String getStringRemoveSubSign(String fieldName) throws SQLException {
        // Example: a stored "-" and a null both come back as "", and any other text comes back
        // unchanged.
        String temp_value = rs.getString(rs.getColumnIndex(fieldName));

        if (temp_value == null) {
            return "";
        } else {
            if ("-".equals(temp_value)) {
                return "";
            } else {
                return temp_value;
            }
        }
    }

    /**
     * 获得指定列的数据，若返回为null则转为""并返回
     */
    public String getStringIgnoreNull(String fieldName) throws SQLException {
        String temp_value = rs.getString(rs.getColumnIndex(fieldName));
        if (temp_value == null) {
            return "";
        }
        return temp_value;
    }

    /**
     * 获得指定列的数据，若返回为null则转为指定的defaultValue并返回
     */
    public String getStringIgnoreNull(String fieldName, String defaultValue) throws SQLException {
        String temp_value = rs.getString(rs.getColumnIndex(fieldName));
        if (temp_value == null) {
            return defaultValue;
        } else {
            return temp_value;
        }
    }

    public double getDouble(String fieldName) throws SQLException {
        return rs.getDouble(rs.getColumnIndex(fieldName));
    }

    public double getDouble(int index) throws SQLException {
        return rs.getDouble(index);
    }

    /**
     * Same body as getDouble(String); it differs only in not declaring SQLException, so callers
     * need no try block.
     */
    public double getDoubleNotException(String fieldName) {
        return rs.getDouble(rs.getColumnIndex(fieldName));
    }

    public int getInt(String fieldName) throws SQLException {
        return rs.getInt(rs.getColumnIndex(fieldName));
    }

    public int getInt(int index) throws SQLException {
        return rs.getInt(index);
    }

    /**
     * Same as getInt(String) without the checked exception; DbEngine uses it for the count and
     * version columns.
     */
    public int getIntNotException(String fieldName) {
        return rs.getInt(rs.getColumnIndex(fieldName));
    }

    public long getLong(final String fieldName) throws SQLException {
        return rs.getLong(rs.getColumnIndex(fieldName));
    }

    /**
     * Same body as getLong(String), minus the declared SQLException.
     */
    public long getLongNotException(String fieldName) {
        return rs.getLong(rs.getColumnIndex(fieldName));
    }

    public int getColumnCount() throws SQLException {
        return rs.getColumnCount();
    }

}

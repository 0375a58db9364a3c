package com.obbenix.base.common.database;

/**
 * One statement for DbEngine.update: its SQL, its parameters, and whether it carries a blob.
 */
public class SqlPara {
    public String sql;
    public Object[] paras;
    public boolean hasLob;

}

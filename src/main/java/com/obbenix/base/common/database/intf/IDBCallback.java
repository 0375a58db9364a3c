package com.obbenix.base.common.database.intf;

import com.obbenix.base.common.database.UtilCursor;

/**
 * Reads the rows of a DbEngine query into a value.
 */
public interface IDBCallback<T> {
    T extractData(UtilCursor rs) throws Exception;
}

package com.obbenix.base.common.database.intf;

/**
 * Work that DbEngine.doTransaction runs in one transaction.
 */
public interface IDbWorker {
    void work() throws Exception;
}

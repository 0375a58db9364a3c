/*
 * An empty base for IDbWorker implementations; subclasses supply work.
 */
package com.obbenix.base.common.database.intf;

public abstract class AbsDbWorker implements IDbWorker {
}

/*
 * One-argument function; WsHelper.connect takes one as its message callback.
 */
package com.obbenix.base.pub;

public interface JFunction<T, R> {
    R apply(T t);
}

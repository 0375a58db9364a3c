/*
 * Generic callback reporting either a typed result or a failure message.
 */
package com.obbenix.base.server.pojo;

public interface ICallback<T> {
  void onSuccess(T t);
  void onFail(String error);
}

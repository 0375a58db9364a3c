/*
 * Callback for WebSocket requests: a typed result, or an error or timeout with its request and
 * action.
 */
package com.obbenix.base.server.pojo;

public interface IWsCallback<T> {
  void onSuccess(T t);
  void onError(String error, Request request, Action action);
  void onTimeout(Request request, Action action);
}

/*
 * Listener contract for a tagged text result and several kinds of failure.
 */
package com.obbenix.base.common.http;

/**
 * 网络请求回调方法
 */
public interface IHttpResponse {

    void onResult(String result, String tag);

    void onFailed(String message, String tag);

    void onFailed();

    void onFailedConnect();

    void onSocketFailed();
}

/*
 * Listener given one text result and its tag by OkJs requests.
 */
package com.obbenix.base.common.http;

public interface IHttpResponseHandleYourself {

    void onResult(String content,String tag);
}

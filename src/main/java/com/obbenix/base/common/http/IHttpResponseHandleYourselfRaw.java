/*
 * Listener given the raw OkHttp Response, or null when downloadStream fails.
 */
package com.obbenix.base.common.http;

import okhttp3.Response;

public interface IHttpResponseHandleYourselfRaw {

    void onResult(Response response);

}

package com.obbenix.base.common.http;

/**
 * The HTTP helper of an activity; its answers go to the activity's IHttpResponse.
 */
public class OkReq {
    private final IHttpResponse response;

    public OkReq(IHttpResponse response) {
        this.response = response;
    }
}

package com.obbenix.base.server;

/**
 * Posted on EventBus when the page logs in to instant messages; url is the IM page with the login.
 */
public class IMLoginMessage {
    private String url;

    public IMLoginMessage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

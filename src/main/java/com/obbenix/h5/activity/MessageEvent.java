package com.obbenix.h5.activity;

/**
 * EventBus event whose message WebViewTool hands to the page's routerSelect.
 */
public class MessageEvent {

    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

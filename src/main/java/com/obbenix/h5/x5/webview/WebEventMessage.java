/*
 * Carries one integer code that DSBridge.signal posts on the default EventBus; it has no setter.
 */
package com.obbenix.h5.x5.webview;

public class WebEventMessage {
    private int eventCode;

    public WebEventMessage(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }

}

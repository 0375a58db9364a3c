/*
 * Carries a camera action's outcome, a success flag plus a PostDto payload, as one immutable
 * event.
 */
package com.obbenix.base.func.camera;

import com.obbenix.base.pub.PostDto;

public class CameraEventMessage {
    private boolean isOk;//是否成功
    private PostDto message;//消息体

    public CameraEventMessage(boolean isOk, PostDto message) {
        this.isOk = isOk;
        this.message = message;
    }

    public boolean isOk() {
        return isOk;
    }

    public PostDto getPostData() {
        return message;
    }



}

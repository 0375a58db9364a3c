/*
 * Integer codes passed to OnDetectListener.onError when opening, previewing or sizing the camera
 * fails.
 */
package org.zenrorel.livenessdetection.constant;

public class ErrorCode {


    /**
     * 相机打开发生错误
     */
    public static final int ERROR_CAMERA_OPEN = 0;
    /**
     * 相机预览发生错误
     */
    public static final int ERROR_CAMERA_PREVIEW = 1;
    /**
     * 没有支持的Size
     */
    public static final int ERROR_CAMERA_NO_SIZE = 2;

}

/*
 * Stand-in for CameraSetting of the liveness-detection SDK, which no Maven repository serves:
 * opens a camera and works out its display rotation through android.hardware.Camera.
 */
package org.zenrorel.livenessdetection.util;

import android.app.Activity;
import android.hardware.Camera;

public class CameraSetting {

    /**
     * Opens camera id, or returns null when there is no such camera or it cannot be opened.
     */
    public static Camera getCameraInstance(int id) {
        try {
            // A camera that gives no info is not there.
            Camera.getCameraInfo(id, new Camera.CameraInfo());
            return Camera.open(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The clockwise rotation, for Camera.setDisplayOrientation, that shows camera id upright in
     * the activity's current display rotation. A front camera's preview is mirrored first.
     */
    public static int setCameraDisplayOrientation(Activity activity, int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        // Surface.ROTATION_0 .. ROTATION_270 are 0 .. 3.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}

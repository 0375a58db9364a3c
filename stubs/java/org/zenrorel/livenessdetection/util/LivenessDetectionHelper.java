/*
 * Stand-in for LivenessDetectionHelper of the liveness-detection SDK, which no Maven repository
 * serves: loads the native library (stubs/jni/write1.c) that gives CameraView.write1 its body.
 */
package org.zenrorel.livenessdetection.util;

public class LivenessDetectionHelper {

    public static void init() {
        System.loadLibrary("write1");
    }
}

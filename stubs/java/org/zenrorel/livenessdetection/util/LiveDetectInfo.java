/*
 * Stand-in for LiveDetectInfo of the liveness-detection SDK, which no Maven repository serves:
 * the result of LivenessDetector.isDo.
 */
package org.zenrorel.livenessdetection.util;

public class LiveDetectInfo {

    public boolean isLive;
    /** Face box and points (x, y, ..., at least 14 values), or empty when none were found. */
    public int[] sites;

    public LiveDetectInfo(boolean isLive, int[] sites) {
        this.isLive = isLive;
        this.sites = sites;
    }
}

// Stand-in for the native motion-detection engine com.ixtabex.motiondetection.MotionDetection
// (a JNI library, not in the tree and not servable): keeps the threshold it is set up with.
package com.ixtabex.motiondetection;

public final class MotionDetection {
    private static float threshold = -1f;

    private MotionDetection() {
    }

    public static void init(float accuracyThreshold) {
        threshold = accuracyThreshold;
    }

    public static float getThreshold() {
        return threshold;
    }
}

/*
 * A single static slot holds one MotionDetectionCallback and forwards frame and object-found
 * events to it, and each new subscription replaces the previous one.
 */
package com.ixtabex.app.flow.motion;

import android.graphics.Bitmap;

public class MotionDetectionStatic {
    private static MotionDetectionCallback registeredCallback;

    public static void addSubscription(MotionDetectionCallback callback) {
        registeredCallback = callback;
    }

    /**
     * If nothing has subscribed yet, both forwarding methods throw NullPointerException.
     */
    public static void frameUpdated(Bitmap image) {
        registeredCallback.frameUpdated(image);
    }

    public static void objectsAreFound() {
        registeredCallback.onObjectsFound();
    }
}

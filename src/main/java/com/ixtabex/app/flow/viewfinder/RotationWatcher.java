/*
 * Polls the default display rotation every 300 ms on the main looper. It calls
 * onDisplayRotationChanged when the rotation is landscape and differs from the last landscape
 * rotation it recorded. Polling starts in the constructor and keeps reposting itself until
 * stopPreview removes the pending runnable.
 */
package com.ixtabex.app.flow.viewfinder;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

abstract class RotationWatcher implements PreviewController {

    private WindowManager windowManager;
    private Handler handler;
    private int lastRotation;

    RotationWatcher(WindowManager windowManager) {
        this.windowManager = windowManager;

        handler = new Handler(Looper.getMainLooper());
        lastRotation = getDisplayRotation();
        // Field initializers run before this body, so rotationPoller already exists here. Because
        // lastRotation was just read, this first pass normally finds no change.
        rotationPoller.run();
    }

    // Polls the display rotation and reports changes between the landscape orientations.
    private final Runnable rotationPoller = new Runnable() {
        @Override
        public void run() {
            int currentRotation = getDisplayRotation();
            // Portrait rotations are ignored and never stored. So turning from 90 to 0 and back to
            // 90 reports nothing, while turning from 90 to 270 reports once.
            if ((currentRotation == Surface.ROTATION_90 || currentRotation == Surface.ROTATION_270) && currentRotation != lastRotation) {
                lastRotation = currentRotation;
                onDisplayRotationChanged();
            }
            handler.postDelayed(this, 300);
        }
    };

    protected abstract void onDisplayRotationChanged();

    @Override
    public void stopPreview(boolean finishing) {
        handler.removeCallbacks(rotationPoller);
    }

    protected final int getDisplayRotation() {
        return windowManager.getDefaultDisplay().getRotation();
    }

}

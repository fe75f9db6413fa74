package com.ixtabex.app.flow.motion

import android.graphics.Bitmap

/**
 * Receives each new motion-detection frame and a notice when objects are found.
 */
interface MotionDetectionCallback {
    fun frameUpdated(newFrame: Bitmap)
    fun onObjectsFound()
}

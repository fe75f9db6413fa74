/*
 * The three capture states that CameraParams.parseRecordMode derives from camera settings.
 */
package com.ixtabex.app.flow.device.api2.model

enum class RecordMode {
    PHOTO, VIDEO, VIDEO_RECORDING
}

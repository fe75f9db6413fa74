package com.ixtabex.app.fake.device

import com.ixtabex.app.flow.device.api2.DeviceStatus
import com.ixtabex.app.flow.device.api2.model.RecordMode

/**
 * Calling isLocked or isReady changes what getStatusInfo reports next; both always return true,
 * and isOnline and isSupported are always false.
 */
class CameraModeState: DeviceStatus {

    /**
     * Photo until isReady is read.
     */
    private var mode: RecordMode = RecordMode.PHOTO

    override fun isOnline(): Boolean = false

    override fun getStatusInfo(): RecordMode = mode

    override fun isSupported(): Boolean = false

    // Switches the stub to photo mode.
    override fun isLocked(): Boolean {
        mode = RecordMode.PHOTO
        return true
    }

    // Switches the stub to video mode.
    override fun isReady(): Boolean {
        mode = RecordMode.VIDEO
        return true
    }

    override fun isUpdating(): Boolean = false
}

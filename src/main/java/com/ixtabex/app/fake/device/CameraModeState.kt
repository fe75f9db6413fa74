package com.ixtabex.app.fake.device

import com.ixtabex.app.flow.device.api2.DeviceStatus
import com.ixtabex.app.flow.device.api2.model.RecordMode

/**
 * Reading isLocked or isReady changes what statusInfo reports next; both always return true, and
 * isValid and isSupported are always false.
 */
class CameraModeState: DeviceStatus {

    /**
     * Photo until isReady is read.
     */
    private var mode: RecordMode = RecordMode.PHOTO

    override val isValid: Boolean
        get() = false

    override val statusInfo: RecordMode
        get() = mode

    override val isSupported: Boolean
        get() = false

    // Switches the stub to photo mode.
    override val isLocked: Boolean
        get() {
            mode = RecordMode.PHOTO
            return true
        }

    // Switches the stub to video mode.
    override val isReady: Boolean
        get() {
            mode = RecordMode.VIDEO
            return true
        }

    override val isUpdating: Boolean
        get() = false
}

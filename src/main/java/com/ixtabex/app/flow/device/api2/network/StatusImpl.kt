package com.ixtabex.app.flow.device.api2.network

import com.ixtabex.app.flow.device.api2.DeviceSession
import com.ixtabex.app.flow.device.api2.DeviceStatus
import com.ixtabex.app.flow.device.api2.model.CameraParams
import com.ixtabex.app.flow.device.api2.model.RecordMode

/**
 * Read-write status facade
 */
class StatusImpl(networkService: NetworkService, private val deviceParameters: DeviceSession)
    : NetworkComponent(networkService), DeviceStatus {

    /**
     * Each read sends a command through the network service. Values are never cached.
     */
    override val isOnline: Boolean
        get() = service.queryBoolean(CommandSource.snapshot())

    /**
     * Taken from the session's current params without a network call.
     */
    override val statusInfo: RecordMode
        get() = CameraParams.recordModeOf(deviceParameters.params)

    override val isUpdating: Boolean
        get() {
            // CameraParams is applied to the session params only when the reply is true. The
            // getters below follow the same pattern.
            val updating = service.queryBoolean(CommandSource.stopVideo())
            if (updating) CameraParams.markIdle(deviceParameters.params)
            return updating
        }

    override val isLocked: Boolean
        get() {
            val locked = service.queryBoolean(CommandSource.setRecordModeOff())
            if (locked) CameraParams.markPhotoMode(deviceParameters.params)
            return locked
        }

    override val isSupported: Boolean
        get() {
            val supported = service.queryBoolean(CommandSource.startVideo())
            if (supported) CameraParams.markRecording(deviceParameters.params)
            return supported
        }

    override val isReady: Boolean
        get() {
            val ready = service.queryBoolean(CommandSource.setRecordModeOn())
            if (ready) CameraParams.markIdle(deviceParameters.params)
            return ready
        }
}

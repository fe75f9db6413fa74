/*
 * Answers status questions by sending one device command through queryBoolean. On a true reply, it
 * rewrites the session's params JSON through a CameraParams setter; a false reply leaves the
 * params unchanged. getStatusInfo sends nothing and reads the record mode from those same params,
 * so it reflects whatever the other calls last set. Each call costs a network round trip.
 */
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
     * Uses the snapshot command's boolean reply as the online answer; nothing in params is
     * changed.
     */
    override fun isOnline(): Boolean = service.queryBoolean(CommandSource.snapshot())

    override fun getStatusInfo(): RecordMode = CameraParams.parseRecordMode(deviceParameters.params)

    override fun isUpdating(): Boolean {
        // A true reply to stop_video sets the params to video mode.
        val updating = service.queryBoolean(CommandSource.stopVideo())
        if (updating) CameraParams.setVideoMode(deviceParameters.params)
        return updating
    }

    override fun isLocked(): Boolean {
        // A true reply to setRecMode with 0 sets the params to photo mode.
        val locked = service.queryBoolean(CommandSource.setRecordModeOff())
        if (locked) CameraParams.setPhotoMode(deviceParameters.params)
        return locked
    }

    override fun isSupported(): Boolean {
        // A true reply to start_video sets the params to video recording mode.
        val supported = service.queryBoolean(CommandSource.startVideo())
        if (supported) CameraParams.setVideoRecordingMode(deviceParameters.params)
        return supported
    }

    override fun isReady(): Boolean {
        // A true reply to setRecMode with 1 sets the params to video mode.
        val ready = service.queryBoolean(CommandSource.setRecordModeOn())
        if (ready) CameraParams.setVideoMode(deviceParameters.params)
        return ready
    }
}

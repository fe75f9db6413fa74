/*
 * Acts as the DeviceStatus when saving to the phone is on. Each status call drives a
 * LocalFileStore, records the resulting RecordMode in LocalSavingPrefs and reports files to the
 * LocalSavingListener. The mode lives in shared preferences, so getStatusInfo returns the last
 * mode set even across new instances. Every override returns true.
 */
package com.ixtabex.app.flow.viewfinder.mode

import android.content.Context
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.api2.DeviceStatus
import com.ixtabex.app.flow.device.api2.model.RecordMode
import com.ixtabex.app.flow.files2.content.LocalFileStore

class LocalCameraManager(essentials: DeviceEssential, context: Context, private val manager: LocalSavingPrefs, private val savingProvider: LocalSavingListener) : DeviceStatus {

    private val cacheManager: LocalFileStore = LocalFileStore.create(context, essentials)

    interface LocalSavingListener {
        fun onImageSaved(file: String)
        fun onVideoSaved(file: String)
        fun onRecordingStopped()
    }

    override fun isSupported(): Boolean {
        // Start video recording
        savingProvider.onVideoSaved(cacheManager.startVideoRecording())
        manager.cameraMode = RecordMode.VIDEO_RECORDING
        return true
    }

    override fun getStatusInfo(): RecordMode = manager.cameraMode

    /**
     * The mode is switched back to VIDEO before onRecordingStopped runs, so the listener already
     * sees the stopped state.
     */
    override fun isUpdating(): Boolean {
        // Stop video recording
        cacheManager.stopVideoRecording()
        manager.cameraMode = RecordMode.VIDEO
        savingProvider.onRecordingStopped()
        return true
    }

    override fun isLocked(): Boolean {
        manager.cameraMode = RecordMode.PHOTO
        return true
    }

    override fun isOnline(): Boolean {
        // The listener receives the cache path before the snapshots are imported.
        savingProvider.onImageSaved(cacheManager.localCachePath)
        cacheManager.importSnapshots()
        return true
    }

    override fun isReady(): Boolean {
        manager.cameraMode = RecordMode.VIDEO
        return true
    }
}

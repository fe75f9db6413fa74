/*
 * Persists local-saving options in a private SharedPreferences file: whether saving to the phone
 * is enabled, the time a recording started and the current RecordMode. It uses that flag to pick
 * between a LocalCameraManager and the device's own status. Writes use apply, so they are queued
 * rather than written synchronously.
 */
package com.ixtabex.app.flow.viewfinder.mode

import android.content.Context
import android.content.SharedPreferences
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceStatus
import com.ixtabex.app.flow.device.api2.model.RecordMode

class LocalSavingPrefs(private val context: Context) {

    var isLocalSavingEnabled: Boolean
        get() = prefs.getBoolean(PrefsCompanion.KEY_SAVE_TO_LOCAL_ENABLED, false)
        set(value) = prefs.edit().putBoolean(PrefsCompanion.KEY_SAVE_TO_LOCAL_ENABLED, value).apply()

    /**
     * Looked up again on every access rather than cached.
     */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(PrefsCompanion.PREFS_NAME, Context.MODE_PRIVATE)


    fun saveRecordTime() {
        prefs.edit().putLong(PrefsCompanion.KEY_RECORD_TIME, System.currentTimeMillis()).apply()
    }

    /**
     * Returns 0 when no time was saved or after clearRecordTime.
     */
    fun getRecordTime() = prefs.getLong(PrefsCompanion.KEY_RECORD_TIME, 0)

    var cameraMode: RecordMode
        set(mode) = prefs.edit().putString(PrefsCompanion.KEY_LOCAL_CAMERA_MODE, mode.toString()).apply()
        get() {
            // With no stored key the mode defaults to PHOTO. A stored name that valueOf rejects
            // leaves mode null, so the getter throws NullPointerException.
            var mode: RecordMode? = null
            if (prefs.contains(PrefsCompanion.KEY_LOCAL_CAMERA_MODE)) {
                val modeStr = prefs.getString(PrefsCompanion.KEY_LOCAL_CAMERA_MODE, null)!!
                try {
                    mode = RecordMode.valueOf(modeStr)
                } catch (ignored: Exception) {
                }
            } else {
                mode = RecordMode.PHOTO
            }
            return mode ?: throw NullPointerException()
        }

    /**
     * When local saving is off, the device's own status is returned instead.
     */
    fun createCameraManager(device: Device, savingProvider: LocalCameraManager.LocalSavingListener): DeviceStatus = if (isLocalSavingEnabled) {
        LocalCameraManager(device, context, this, savingProvider)
    } else {
        device.status
    }

    fun clearRecordTime() {
        prefs.edit().remove(PrefsCompanion.KEY_RECORD_TIME).apply()
    }

    /**
     * These strings name persisted data; changing one makes values already saved under the old
     * name unreadable.
     */
    companion object PrefsCompanion {
        const val PREFS_NAME = "localSaving.prefs"
        const val KEY_SAVE_TO_LOCAL_ENABLED = "key_save_lo_local_enabled"
        const val KEY_RECORD_TIME = "key_record_time"
        const val KEY_LOCAL_CAMERA_MODE = "key_local_camera_mode"
    }
}

/*
 * Reads and writes a camera's settings in a Gson JsonObject, under the keys Battery, RecMode,
 * RecStatus and IRStatus. Callers pass the same raw object to the readers, which map numeric codes
 * to values such as RecordMode or a Boolean. The setters change the object in place, and each one
 * writes RecMode and RecStatus together through one private helper.
 */
package com.ixtabex.app.flow.device.api2.model

import com.google.gson.JsonObject
import com.ixtabex.app.util.getInt

class CameraParams {
    companion object {
        fun getBatteryLevel(rawParams: JsonObject): Int {
            return rawParams.getInt("Battery")
        }

        /**
         * Writes both keys together so they always change as a pair; the public setters pass (0,0)
         * for photo, (1,0) for video and (1,1) for recording.
         */
        private fun writeRecordingState(recMode: Int, recStatus: Int, json: JsonObject) {
            json.addProperty("RecMode", recMode)
            json.addProperty("RecStatus", recStatus)
        }

        /**
         * Any RecMode other than 0 takes the video branch, including timelapse (2): RecMode 1 with
         * RecStatus 1 gives VIDEO_RECORDING, and RecMode 2 with RecStatus 0 gives VIDEO.
         */
        fun parseRecordMode(rawParams: JsonObject): RecordMode {
            val recMode = rawParams.getInt("RecMode")
            return when {
                //Photo mode
                recMode == 0 -> RecordMode.PHOTO
                //Video mode
                else -> {
                    //Falls back to VIDEO when RecStatus can't be read (getInt gives -1 when it is missing)
                    try {
                        val recStatus = rawParams.getInt("RecStatus")
                        // Any other status, for example 1, counts as actively recording.
                        if (recStatus == 0 || recStatus == -1) RecordMode.VIDEO
                        else RecordMode.VIDEO_RECORDING
                    } catch (e: IllegalStateException) {
                        RecordMode.VIDEO
                    }
                }
            }
        }

        /**
         * A config without the IRStatus key counts as IR enabled; when the key is present, only
         * the value 0 means disabled.
         */
        fun isIrEnabled(config: JsonObject): Boolean {
            return if (config.has("IRStatus"))
                config.getInt("IRStatus") != 0
            else true
        }

        /**
         * Only RecMode 2 is timelapse, and parseRecordMode still reports such a config as a video
         * mode.
         */
        @JvmStatic
        fun isTimelapse(rawParams: JsonObject) = rawParams.getInt("RecMode") == 2

        fun setPhotoMode(config: JsonObject) {
            writeRecordingState(0, 0, config)
        }

        fun setVideoMode(config: JsonObject) {
            writeRecordingState(1, 0, config)
        }

        fun setVideoRecordingMode(config: JsonObject) {
            writeRecordingState(1, 1, config)
        }
    }
}

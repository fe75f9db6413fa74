/*
 * Reads and writes motion detection settings in the app's default SharedPreferences under the keys
 * declared here, which MotionDetectionFragment uses too, so the screen and this class share one
 * stored value per setting. Setters write asynchronously with apply(). The companion holds the
 * defaults and turns the stored accuracy into a detection threshold.
 */
package com.ixtabex.app.flow.functions.motiondetection

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Renaming a key orphans values already stored under the old name, and every reader of that key
 * must change with it.
 */
const val KEY_MOTION_DETECTION = "pref_motion_detection"
const val KEY_MOTION_DETECTION_VIBRATION = "pref_motion_detection_vibro"
const val KEY_MOTION_DETECTION_SOUND = "pref_motion_detection_sound"
const val KEY_MOTION_DETECTION_ACCURACY = "pref_motion_detection_accuracy"
const val KEY_MOTION_DETECTION_SOUND_VOLUME = "pref_motion_sound_volume"

class MotionDetectionPrefs(context: Context) {

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun isMotionDetectionEnabled(): Boolean = prefs.getBoolean(KEY_MOTION_DETECTION, false)

    /**
     * apply() writes to disk in the background, but the new value is visible to the getters right
     * away.
     */
    fun setMotionDetectionEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_MOTION_DETECTION, enabled).apply()
    }

    fun isVibroEnabled(): Boolean = prefs.getBoolean(KEY_MOTION_DETECTION_VIBRATION, false)

    fun setVibroEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_MOTION_DETECTION_VIBRATION, enabled).apply()
    }

    /**
     * Returns 50 until an accuracy has been stored.
     */
    fun getAccuracy(): Int = prefs.getInt(KEY_MOTION_DETECTION_ACCURACY, MotionDetectionDefaults.getDefaultAccuracy())

    fun setAccuracy(accuracy: Int) {
        prefs.edit().putInt(KEY_MOTION_DETECTION_ACCURACY, accuracy).apply()
    }

    fun getAccuracyThreshold(): Float = MotionDetectionDefaults.accuracyToThreshold(getAccuracy())

    fun isSoundEnabled(): Boolean = prefs.getBoolean(KEY_MOTION_DETECTION_SOUND, false)

    fun setSoundEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_MOTION_DETECTION_SOUND, enabled).apply()
    }

    /**
     * Stored as an integer percentage and returned as a fraction: the default 50 gives 0.5f and a
     * stored 75 gives 0.75f; nothing clamps values outside 0 to 100.
     */
    fun getSoundVolume(): Float = prefs.getInt(KEY_MOTION_DETECTION_SOUND_VOLUME, MotionDetectionDefaults.getDefaultSoundVolume()) / 100f

    fun setSoundVolume(volume: Int) {
        prefs.edit().putInt(KEY_MOTION_DETECTION_SOUND_VOLUME, volume).apply()
    }

    companion object MotionDetectionDefaults {

        private val defaultAccuracy = 50
        private val defaultSoundVolume = 50

        private val defaultSensitivity = 0.5f
        private val minSensitivity = 0.2f
        private val maxSensitivity = 0.8f

        fun getDefaultAccuracy(): Int = defaultAccuracy

        fun getDefaultSensitivity(): Float = defaultSensitivity

        fun getDefaultSoundVolume(): Int = defaultSoundVolume

        fun getMaxSensitivity(): Float = maxSensitivity

        fun getMinSensitivity(): Float = minSensitivity

        /**
         * Clamps at both ends, otherwise maps linearly: accuracy 50 gives 0.2 + 50 * 0.6 / 100 =
         * 0.5, and accuracy 25 gives 0.35.
         */
        fun accuracyToThreshold(accuracy: Int): Float {
            if (accuracy <= 0) return minSensitivity
            if (accuracy >= 100) return maxSensitivity
            return (minSensitivity + (accuracy * (maxSensitivity - minSensitivity) / 100f))
        }
    }
}

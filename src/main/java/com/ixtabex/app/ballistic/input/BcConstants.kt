package com.ixtabex.app.ballistic.input

/**
 * Keys of the ballistic calculator: intent extras and fragment arguments, and the default
 * preferences that keep the last muzzle velocity (in m/s or in ft/s) and the last typed preset name.
 */
object BcConstants {
    const val KEY_PRESET = "key_preset"
    const val KEY_ACTUAL_WEATHER = "key_actual_weather"

    private const val KEY_LAST_VELOCITY_MPS = "bc_last_muzzle_velocity_mps"
    private const val KEY_LAST_VELOCITY_FPS = "bc_last_muzzle_velocity_fps"
    private const val KEY_LAST_PRESET_NAME = "bc_last_preset_name"

    fun mpsKey() = KEY_LAST_VELOCITY_MPS

    fun fpsKey() = KEY_LAST_VELOCITY_FPS

    fun getNameKey() = KEY_LAST_PRESET_NAME

    /** The same keys as KEY_PRESET and KEY_ACTUAL_WEATHER, for the readers of the intent. */
    object ExtraKeys {
        fun getPresetWrapperKey() = KEY_PRESET

        fun getActualWeatherKey() = KEY_ACTUAL_WEATHER
    }
}

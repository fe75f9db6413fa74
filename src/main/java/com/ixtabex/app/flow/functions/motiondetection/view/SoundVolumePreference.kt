/*
 * Holds an integer sound volume that is edited in a seek bar dialog. setVolume keeps the field and
 * the persisted value in step. The default is read from the XML attribute, with
 * MotionDetectionPrefs.getDefaultSoundVolume() as the fallback.
 */
package com.ixtabex.app.flow.functions.motiondetection.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.ixtabex.app.R
import com.ixtabex.app.flow.functions.motiondetection.MotionDetectionPrefs

class SoundVolumePreference(context: Context?, attrs: AttributeSet?) : DialogPreference(context, attrs) {

    /**
     * Starts at the default volume, so getPersistedInt(volume) falls back to it when nothing has
     * been saved yet.
     */
    private var volume: Int = MotionDetectionPrefs.getDefaultSoundVolume()

    fun getVolume(): Int {
        return volume
    }

    fun setVolume(volume: Int) {
        this.volume = volume
        persistInt(volume)
    }

    override fun onGetDefaultValue(a: TypedArray?, index: Int): Int? {
        return a?.getInt(index, MotionDetectionPrefs.getDefaultSoundVolume())
    }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        setVolume(when {
            // Restoring still calls setVolume, which writes the restored value back to storage.
            restorePersistedValue -> getPersistedInt(volume)
            else -> defaultValue as Int
        })
    }

    override fun getDialogLayoutResource(): Int {
        return R.layout.pref_seekbar_dialog_detection_region
    }

}

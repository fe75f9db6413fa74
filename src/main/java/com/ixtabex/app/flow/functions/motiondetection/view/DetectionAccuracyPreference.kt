/*
 * Holds an integer accuracy setting that is edited in a seek bar dialog. setAccuracy updates the
 * field and persists it in one step, so every value set is saved, including the initial one. The
 * default comes from the XML attribute and falls back to
 * MotionDetectionPrefs.getDefaultAccuracy().
 */
package com.ixtabex.app.flow.functions.motiondetection.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.ixtabex.app.R
import com.ixtabex.app.flow.functions.motiondetection.MotionDetectionPrefs

class DetectionAccuracyPreference(context: Context?, attrs: AttributeSet?) : DialogPreference(context, attrs) {

    /**
     * Stays 0 until onSetInitialValue runs.
     */
    private var accuracy: Int = 0

    fun getAccuracy(): Int {
        return accuracy
    }

    fun setAccuracy(accuracy: Int) {
        this.accuracy = accuracy
        persistInt(accuracy)
    }

    override fun onGetDefaultValue(a: TypedArray?, index: Int): Int? {
        return a?.getInt(index, MotionDetectionPrefs.getDefaultAccuracy())
    }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        setAccuracy(when {
            // When restoring, the current field is passed as the fallback, so an empty store
            // yields 0.
            restorePersistedValue -> getPersistedInt(getAccuracy())
            else -> defaultValue as Int
        })
    }

    override fun getDialogLayoutResource(): Int {
        return R.layout.pref_seekbar_dialog_detection_region
    }

}

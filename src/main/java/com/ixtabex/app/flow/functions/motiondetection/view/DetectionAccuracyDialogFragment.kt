/*
 * Shows a seek bar dialog for a DetectionAccuracyPreference. When the dialog is bound, the bar
 * starts at the preference's current accuracy. The bar's progress is written back through
 * setAccuracy only when the dialog closes with a positive result.
 */
package com.ixtabex.app.flow.functions.motiondetection.view

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.preference.PreferenceDialogFragmentCompat
import com.ixtabex.app.R

class DetectionAccuracyDialogFragment : PreferenceDialogFragmentCompat() {

    companion object {
        fun newInstance(key: String) = DetectionAccuracyDialogFragment().apply {
            // Stores the preference key under "key", the argument the base dialog class reads to
            // find the preference this dialog edits.
            arguments = Bundle(1).apply {
                putString("key", key)
            }
        }
    }

    private var seekBar: SeekBar? = null

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            (preference as DetectionAccuracyPreference).setAccuracy(seekBar?.progress as Int)
        }
    }

    override fun onBindDialogView(view: View?) {
        super.onBindDialogView(view)
        // The search finds nothing when the layout lacks this id, and the bar is then left unset.
        seekBar = view?.findViewById(R.id.seekbar_region_detection)

        if (seekBar != null) {
            val pref = preference as DetectionAccuracyPreference
            seekBar?.progress = pref.getAccuracy()
        }
    }

}

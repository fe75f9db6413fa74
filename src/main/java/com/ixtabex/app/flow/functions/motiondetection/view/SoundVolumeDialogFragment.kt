/*
 * Shows a seek bar dialog for a SoundVolumePreference. When the dialog is bound, the bar starts at
 * the stored volume. A positive close writes the progress back through setVolume, which also
 * persists it.
 */
package com.ixtabex.app.flow.functions.motiondetection.view

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.preference.PreferenceDialogFragmentCompat
import com.ixtabex.app.R

class SoundVolumeDialogFragment : PreferenceDialogFragmentCompat() {

    companion object {
        fun newInstance(key: String) = SoundVolumeDialogFragment().apply {
            // Stores the key under "key", which the base class uses to look up the edited
            // preference.
            arguments = Bundle(1).apply {
                putString("key", key)
            }
        }
    }

    private var seekBar: SeekBar? = null

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            (preference as SoundVolumePreference).setVolume(seekBar?.progress as Int)
        }
    }

    override fun onBindDialogView(view: View?) {
        super.onBindDialogView(view)
        // Uses the same seek bar id as the accuracy dialog, because SoundVolumePreference returns
        // the same dialog layout.
        seekBar = view?.findViewById(R.id.seekbar_region_detection)

        if (seekBar != null) {
            val pref = preference as SoundVolumePreference
            seekBar?.progress = pref.getVolume()
        }
    }

}

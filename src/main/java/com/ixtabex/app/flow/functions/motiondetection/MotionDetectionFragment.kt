/*
 * Shows the motion detection preference screen from R.xml.motion_detection and keeps the master
 * switch and the rest of the screen in step. The stored master value, read through
 * MotionDetectionPrefs, sets the switch's title and summary and enables or disables every other
 * top-level preference; the same update runs again each time the user flips the switch. Two custom
 * preference types open their own dialog fragments, each built from the preference key with this
 * fragment as target.
 */
package com.ixtabex.app.flow.functions.motiondetection

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.ixtabex.app.R
import com.ixtabex.app.flow.functions.GenericPrefActivity
import com.ixtabex.app.flow.functions.motiondetection.view.DetectionAccuracyDialogFragment
import com.ixtabex.app.flow.functions.motiondetection.view.DetectionAccuracyPreference
import com.ixtabex.app.flow.functions.motiondetection.view.SoundVolumeDialogFragment
import com.ixtabex.app.flow.functions.motiondetection.view.SoundVolumePreference

class MotionDetectionFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener {

    companion object

    /**
     * Lazy because requireContext() throws before the fragment is attached; the first access is in
     * onCreatePreferences.
     */
    private val managerLazy: Lazy<MotionDetectionPrefs> = lazy { MotionDetectionPrefs(requireContext()) }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        GenericPrefActivity.setActionBarTitle(this, R.string.Viewfinder_Preview_Motion_Title)
        setPreferencesFromResource(R.xml.motion_detection, rootKey)

        // Both switches register this fragment, but onPreferenceChange acts only on the master
        // key; a vibration change is simply accepted.
        val motionDetectionSwitch = findPreference(KEY_MOTION_DETECTION) as SwitchPreferenceCompat?
        motionDetectionSwitch?.setOnPreferenceChangeListener(this)
        val vibrationSwitch = findPreference(KEY_MOTION_DETECTION_VIBRATION) as SwitchPreferenceCompat?
        vibrationSwitch?.setOnPreferenceChangeListener(this)

        // The starting state is read from storage because change listeners don't fire for the
        // value loaded when the screen is built.
        updateMotionDetectionState(managerLazy.value.isMotionDetectionEnabled())
    }

    private fun updateMotionDetectionState(enabled: Boolean) {
        val motionDetectionSwitch = findPreference(KEY_MOTION_DETECTION) as SwitchPreferenceCompat?
        motionDetectionSwitch?.setTitle(if (enabled)
            R.string.Viewfinder_Preview_MotionPanel_Active_Off
        else
            R.string.Viewfinder_Preview_MotionPanel_Active_On)
        // A null summary clears it, so the subtitle appears only while detection is on.
        motionDetectionSwitch?.setSummary(if (enabled)
            getString(R.string.Functions_MotionDetection_Activation_Subtitle)
        else
            null)
        setOtherPrefsEnabled(enabled)
    }

    /**
     * Visits only direct children of preferenceScreen and skips the master switch, so the user can
     * always turn the feature back on.
     */
    private fun setOtherPrefsEnabled(enabled: Boolean) {
        (0 until preferenceScreen.preferenceCount).map { preferenceScreen.getPreference(it)!! }.forEach {
            if (it.key != KEY_MOTION_DETECTION) it.isEnabled = enabled
        }
    }

    /**
     * Custom preference types have no built-in dialog, so each gets its own fragment keyed by the
     * preference key; every other type goes to the default handling.
     */
    override fun onDisplayPreferenceDialog(preference: Preference?) {
        if (preference is DetectionAccuracyPreference) {
            val dialogFragment = DetectionAccuracyDialogFragment.newInstance(preference.key)
            // Setting the target fragment lets the dialog reach this fragment, with request code
            // 0.
            dialogFragment.setTargetFragment(this, 0)
            dialogFragment.show(parentFragmentManager, null)
        } else if (preference is SoundVolumePreference) {
            val dialogFragment = SoundVolumeDialogFragment.newInstance(preference.key)
            dialogFragment.setTargetFragment(this, 0)
            dialogFragment.show(parentFragmentManager, null)
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    /**
     * newValue is used instead of storage because the preference saves its new value only after
     * this listener returns true.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (preference.key) {
            KEY_MOTION_DETECTION -> updateMotionDetectionState(newValue as Boolean)
        }
        // Always true, so every change to a registered preference is accepted and saved.
        return true
    }
}

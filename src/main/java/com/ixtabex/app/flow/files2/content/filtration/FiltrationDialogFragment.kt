/*
 * Shows an alert dialog with four switches that edit the filter of a FiltrationHolder. Creating
 * the dialog inflates the layout, binds the switches and fills them from the holder's current
 * filter. OK builds a new FiltrationSettings from the switches and assigns it back to the holder,
 * while Cancel only closes. The holder is looked up first as the activity, then as the parent
 * fragment, then as any FiltrationHolder fragment in the same fragment manager. show uses a fixed
 * tag so only one instance is open at a time.
 */
package com.ixtabex.app.flow.files2.content.filtration

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.ButterKnife
import com.ixtabex.app.R
import com.ixtabex.app.flow.files2.content.FiltrationHolder

class FiltrationDialogFragment: AppCompatDialogFragment() {

    @BindView(R.id.filtration_photos)
    lateinit var photosSwitch: CompoundButton
    @BindView(R.id.filtration_videos)
    lateinit var videosSwitch: CompoundButton
    @BindView(R.id.filtration_on_device)
    lateinit var onDeviceSwitch: CompoundButton
    @BindView(R.id.filtration_on_phone)
    lateinit var onPhoneSwitch: CompoundButton

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This throws if the fragment is not attached when the dialog is built.
        val context = context!!
        val builder = AlertDialog.Builder(context).apply {
            setView(createContentView())
            setNegativeButton(R.string.General_Alert_Cancel, null)
            // Only this button writes back; Cancel and other dismissals leave the holder's filter
            // untouched.
            setPositiveButton(R.string.General_Alert_Ok) { _, _ -> pushSettings() }
        }
        return builder.create()
    }

    override fun onPause() {
        super.onPause()
        // The dialog closes whenever it pauses, so unconfirmed switch changes are discarded.
        dismiss()
    }

    /**
     * The switches must already be bound. The !! throws if no holder is found by any of the three
     * lookups.
     */
    private fun loadSettings() {
        // The holder is the activity, the parent fragment or a fragment next to this dialog
        val settingsHolder = ((activity as? FiltrationHolder)
            ?: (parentFragment as? FiltrationHolder)
            ?: fragmentManager?.fragments?.find { it is FiltrationHolder } as? FiltrationHolder?)!!
        val sourceState = settingsHolder.filter
        photosSwitch.isChecked = sourceState.photos
        videosSwitch.isChecked = sourceState.videos
        onDeviceSwitch.isChecked = sourceState.onDevice
        onPhoneSwitch.isChecked = sourceState.onPhone
    }

    private fun readSettings(): FiltrationSettings {
        return FiltrationSettings(
            photos = photosSwitch.isChecked,
            videos = videosSwitch.isChecked,
            onDevice = onDeviceSwitch.isChecked,
            onPhone = onPhoneSwitch.isChecked
        )
    }

    private fun createContentView(): View {
        val layoutInflater = LayoutInflater.from(context)
        val contentView = layoutInflater.inflate(R.layout.dialog_file_filtration, null)
        // Binding must come before loadSettings, otherwise the lateinit switches are still
        // uninitialized when read.
        ButterKnife.bind(this, contentView)
        loadSettings()
        return contentView
    }

    private fun pushSettings() {
        // The lookup order matches loadSettings but is null-safe: with no holder, the chosen
        // settings are silently dropped.
        val settingsHolder = (activity as? FiltrationHolder)
            ?: (parentFragment as? FiltrationHolder)
            ?: fragmentManager?.fragments?.find { it is FiltrationHolder } as? FiltrationHolder?
        settingsHolder?.filter = readSettings()
    }

    companion object {

        fun show(fragment: Fragment) {
            val fragmentManager = fragment.childFragmentManager
            // If a fragment with this tag already exists in the child manager, nothing new is
            // shown.
            fragmentManager.findFragmentByTag("dialog_file_filtration") ?: run {
                FiltrationDialogFragment().show(fragmentManager, "dialog_file_filtration")
            }
        }

    }

}

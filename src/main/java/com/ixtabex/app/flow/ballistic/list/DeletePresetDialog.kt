/*
 * Asks the user to confirm deleting one preset, shown as a child of the preset list fragment. show
 * puts the name into the fragment arguments, and onCreateDialog reads it back into the message.
 * The Delete button calls the parent PresetListFragment's presenter, so the dialog only works with
 * that parent.
 */
package com.ixtabex.app.flow.ballistic.list

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import com.ixtabex.app.R

class DeletePresetDialog : AppCompatDialogFragment() {
    companion object {
        private val presetNameKey = "key_preset_name"
        /**
         * The same tag is used both to look up an open dialog and to show a new one, which is how
         * duplicates are avoided.
         */
        private val deletionTag = "tag_preset_deletion"

        fun show(presetName: String, fragment: Fragment) {
            // The child manager makes the calling fragment this dialog's parentFragment, which the
            // Delete handler casts.
            val fragmentManager = fragment.childFragmentManager
            val fragmentTag = fragmentManager.findFragmentByTag(deletionTag)

            // Show the dialog only if it is not already shown
            if (fragmentTag == null) {
                val bundle = Bundle().apply {
                    putString(presetNameKey, presetName)
                }

                DeletePresetDialog().apply {
                    arguments = bundle
                }.show(fragmentManager, deletionTag)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The dialog closes whenever it is paused, so it does not come back after the app returns
        // from the background.
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val bundle = arguments
        // Throws if the dialog was created without arguments, as happens when it is not opened
        // through show.
        val presetName = bundle!!.getString(presetNameKey)

        val alertDialog = AlertDialog.Builder(context!!).apply {
            setMessage(getString(R.string.BallisticCalc_List_DeletionConfirmation, presetName))
            // A null listener means Cancel only closes the dialog.
            setNegativeButton(R.string.General_Alert_Cancel, null)
            setPositiveButton(R.string.General_Alert_Delete) { _, _ ->
                (parentFragment as PresetListFragment).presenter.deletePreset(presetName!!)
            }
        }

        return alertDialog.create()
    }
}

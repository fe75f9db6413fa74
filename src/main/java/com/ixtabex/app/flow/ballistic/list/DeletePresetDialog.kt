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
        private val deletionTag = "tag_preset_deletion"

        fun show(presetName: String, fragment: Fragment) {
            // The dialog lives in the given fragment's child manager, keyed by deletionTag.
            val fragmentManager = fragment.childFragmentManager
            val fragmentTag = fragmentManager.findFragmentByTag(deletionTag)

            // Show the dialog only if it is not already shown
            if (fragmentTag == null) {
                val bundle = Bundle().apply {
                    putString(presetNameKey, presetName)
                }

                DeletePresetDialog().apply {
                    m(bundle)
                }.a(fragmentManager, deletionTag)
            }
        }
    }

    override fun V0() {
        super.V0()
        q1()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val bundle = arguments
        // Throws if arguments are null. Reading the name from arguments rather than a field keeps
        // it when the dialog is recreated.
        val presetName = bundle!!.getString(presetNameKey)

        val alertDialog = AlertDialog.Builder(context!!).apply {
            a(getString(R.string.BallisticCalc_List_DeletionConfirmation, presetName))
            a(R.string.General_Alert_Cancel, null)
            b(R.string.General_Alert_Delete) { _, _ ->
                (u0() as PresetListFragment).presenter.deletePreset(presetName!!)
            }
        }

        return alertDialog.create()
    }
}

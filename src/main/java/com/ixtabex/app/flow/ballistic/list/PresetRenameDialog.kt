/*
 * A dialog for renaming a preset. It shows the current name in an editable field, and on OK passes
 * the old and new names to the presenter of its parent PresetListFragment, which validates and
 * applies the rename. The old name travels in the fragment arguments, so it is still there when
 * the dialog is recreated.
 */
package com.ixtabex.app.flow.ballistic.list

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import com.ixtabex.app.R
import com.ixtabex.app.util.extensions.hideKeyboard

class PresetRenameDialog : AppCompatDialogFragment() {

    companion object {
        fun show(presetName: String, fragment: Fragment) {
            val fm = fragment.childFragmentManager
            // The tag check stops a second rename dialog from opening while one is already in this
            // child fragment manager.
            if (fm.findFragmentByTag(renamingTag) == null) {
                newInstance(presetName).show(fm, renamingTag)
            }
        }

        @JvmStatic
        private val renamingTag = "tag_preset_renaming"

        @JvmStatic
        private val presetNameKey = "key_preset_name"

        private fun newInstance(presetName: String): PresetRenameDialog {
            val dialog = PresetRenameDialog()
            val args = Bundle()
            args.putString(presetNameKey, presetName)
            dialog.arguments = args
            return dialog
        }
    }

    private lateinit var nameInput: EditText

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Reads the name stored by newInstance. It is null if there are no arguments, and empty if
        // the key is missing.
        val oldName = arguments?.getString(presetNameKey, "")

        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_bc_preset_rename, null)
        nameInput = view.findViewById<View>(R.id.bc_preset_name) as EditText
        nameInput.setText(oldName)
        // Puts the cursor after the last character, for example at 5 for a five-letter name.
        nameInput.setSelection(oldName?.length ?: 0)

        val builder = AlertDialog.Builder(requireContext())
                .setView(view)
                .setTitle(getString(R.string.BallisticCalc_List_RenameDialogTitle, *arrayOf<Any>()))
                .setNegativeButton(R.string.General_Alert_Cancel) { _, _ ->
                    dismiss()
                }
                .setPositiveButton(R.string.General_Alert_Ok) { _, _ ->
                    val parent = parentFragment as PresetListFragment
                    // The cast needs the dialog to be hosted through show(), which uses the list
                    // fragment's child fragment manager. Only the presenter decides whether the
                    // rename is applied.
                    parent.presenter.renamePreset(oldName!!, nameInput.text.toString())
                    dismiss()
                }
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Hides the keyboard opened for the text field whenever the dialog goes away, whether by
        // either button or by cancel.
        activity?.let { it.hideKeyboard() }
    }
}

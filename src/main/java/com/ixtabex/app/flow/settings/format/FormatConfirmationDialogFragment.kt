/*
 * Asks the user to confirm memory formatting by typing a keyword, and reports the confirmation
 * through FormatListener. ButterKnife binds the text-change handler to the inflated view, and that
 * handler enables the positive button only when the text matches the keyword exactly. show is the
 * only place that sets the listener, and it adds the dialog to the fragment's child fragment
 * manager unless one with the same tag is already there. In onPause the views are unbound and the
 * dialog is dismissed.
 */
package com.ixtabex.app.flow.settings.format

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import android.text.Editable
import android.view.LayoutInflater
import butterknife.ButterKnife
import butterknife.OnTextChanged
import butterknife.Unbinder
import com.ixtabex.app.R

class FormatConfirmationDialogFragment : AppCompatDialogFragment() {

    private var unbinder: Unbinder? = null
    private lateinit var formatListener: FormatListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_format_confirmation, null)
        unbinder = ButterKnife.bind(this, view)

        // context!! throws if the fragment is not attached when the dialog is built.
        val alertDialog = AlertDialog.Builder(context!!)
                .setTitle(R.string.Settings_MemoryFormatting_Dialog_Title)
                .setView(view)
                .setNegativeButton(R.string.General_Alert_Cancel, null)
                .setPositiveButton(R.string.Settings_MemoryFormatting_Dialog_Format, positiveClickListener)
                .create()

        // The positive button stays disabled until the confirmation keyword is typed
        alertDialog.setOnShowListener {
            (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = false
        }

        return alertDialog
    }

    /**
     * This property initializer runs when the fragment is constructed, so it is set before
     * onCreateDialog passes it to the builder.
     */
    private val positiveClickListener = DialogInterface.OnClickListener { _, _ ->
        formatListener.onConfirm()
    }

    /**
     * The match is exact and case-sensitive: "format" or "FORMAT " leaves the button disabled.
     */
    @OnTextChanged(value = [R.id.etDialogConfirmation], callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    internal fun onProtectoinTextChanged(newValue: Editable) {
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = confirmKeyword == newValue.toString()
    }

    /**
     * Dismissing here means a recreated instance never stays on screen; such an instance would
     * have no formatListener, since only show assigns it.
     */
    override fun onPause() {
        super.onPause()
        unbinder?.unbind()
        dismiss()
    }

    interface FormatListener {
        fun onConfirm()
    }

    companion object {

        private val confirmKeyword = "FORMAT"
        private val tagName = "tag_format"

        fun show(fragment: Fragment, formatListener: FormatListener) {
            val fragmentManager = fragment.childFragmentManager
            // The tag check prevents stacking a second dialog when show is called again while one
            // is open.
            if (fragmentManager.findFragmentByTag(tagName) == null) {
                val dialog = FormatConfirmationDialogFragment()
                dialog.formatListener = formatListener
                dialog.show(fragmentManager, tagName)
            }
        }
    }
}

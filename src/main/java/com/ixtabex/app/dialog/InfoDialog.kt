/*
 * Shows a one-button notice from a DialogInitData and tells an InfoCallback host when the user
 * closes it. newInstance stores the data in the arguments, and onCreate reads it back and
 * dismisses if it is missing. onCreateDialog builds the alert, using an empty title and message
 * and the app's OK text as fallbacks. Both the button and a cancel end in onAcknowledged, so the
 * host gets the same signal whether the user taps OK or cancels.
 */
package com.ixtabex.app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ixtabex.app.R
import java.util.HashMap

class InfoDialog : CallbackDialogFragment<InfoCallback>() {

    companion object Factory {
        fun newInstance(dialogInitData: DialogInitData): InfoDialog {
            val bundle = Bundle()
            bundle.putSerializable("key_dialog_data", dialogInitData)
            return InfoDialog().apply {
                arguments = bundle
            }
        }
    }

    private var dialogData: DialogInitData? = null
    private var viewCache5: HashMap<Any, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogData = arguments?.getSerializable("key_dialog_data") as DialogInitData?

        if (dialogData == null) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(dialogData?.title ?: "")
        builder.setMessage(dialogData?.message ?: "")
        // A null okButton falls back to the General_Alert_Ok resource, read with getText as a
        // CharSequence.
        builder.setPositiveButton(dialogData?.okButton ?: requireContext().getText(R.string.General_Alert_Ok)) { _, _ ->
            dismiss()
            getCallback()?.onAcknowledged()
        }

        return builder.create()
    }

    /**
     * Back press or outside touch also counts as acknowledgement.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        getCallback()?.onAcknowledged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache5?.clear()
    }

    override fun getCallbackClass(): Class<InfoCallback> {
        return InfoCallback::class.java
    }
}

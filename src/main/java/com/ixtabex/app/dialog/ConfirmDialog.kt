/*
 * Shows a two-button alert built from a DialogInitData and routes the answer to a ConfirmCallback
 * host. newInstance packs the data and an optional key into the arguments, onCreate reads them
 * back, and onCreateDialog builds the alert. Any missing text falls back to an empty title or
 * message and the app's OK and Cancel strings. The positive button passes the key to onConfirm,
 * while the negative button and a cancel both call onCancel.
 */
package com.ixtabex.app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ixtabex.app.R
import java.util.HashMap

class ConfirmDialog : CallbackDialogFragment<ConfirmCallback>() {

    companion object Factory {
        fun newInstance(dialogInitData: DialogInitData, callbackKey: String? = null): ConfirmDialog {
            val bundle = Bundle()
            bundle.putSerializable("key_dialog_data", dialogInitData)
            callbackKey?.let {
                // A null key is left out of the bundle, so getString later returns null and
                // onConfirm receives null.
                bundle.putString("key_for_callback", it)
            }
            return ConfirmDialog().apply {
                arguments = bundle
            }
        }
    }

    private var dialogData: DialogInitData? = null
    private var callbackKey: String? = null
    private var viewCache4: HashMap<Any, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogData = arguments?.getSerializable("key_dialog_data") as DialogInitData?
        callbackKey = arguments?.getString("key_for_callback")

        // Without data the dialog dismisses itself; the fallbacks in onCreateDialog still handle a
        // null dialogData.
        if (dialogData == null) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(dialogData?.title ?: "")
        builder.setMessage(dialogData?.message ?: "")
        builder.setPositiveButton(dialogData?.okButton ?: requireContext().getText(R.string.General_Alert_Ok)) { _, _ ->
            dismiss()
            // The dialog is dismissed first, then the host hears the choice, here and on the
            // negative button.
            getCallback()?.onConfirm(callbackKey)
        }
        builder.setNegativeButton(dialogData?.cancelButton ?: requireContext().getText(R.string.General_Alert_Cancel)) { _, _ ->
            dismiss()
            getCallback()?.onCancel()
        }

        return builder.create()
    }

    /**
     * Runs on back press or outside touch, and reports onCancel to the host.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        getCallback()?.onCancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache4?.clear()
    }

    override fun getCallbackClass(): Class<ConfirmCallback> {
        return ConfirmCallback::class.java
    }
}

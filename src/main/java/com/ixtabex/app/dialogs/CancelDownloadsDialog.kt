/*
 * Asks the user whether to cancel all downloads or only the queue. getCallbackClass gives the base
 * class the listener type to resolve. Each button first dismisses the dialog and then calls the
 * matching listener method, which is skipped when getCallback returns null.
 */
package com.ixtabex.app.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ixtabex.app.R
import com.ixtabex.app.dialog.CallbackDialogFragment

class CancelDownloadsDialog : CallbackDialogFragment<CancelDownloadsDialog.CancelDownloadsListener>() {
    interface CancelDownloadsListener {
        fun onCancelAll()
        fun onCancelQueue()
    }

    override fun getCallbackClass(): Class<CancelDownloadsListener> {
        return CancelDownloadsListener::class.java
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment has no context when the dialog is built.
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(R.string.General_Alert_Warning)
        builder.setMessage(context!!.getString(R.string.FileManager_ManageDownloads_Alert_CancelLoading))
        builder.setPositiveButton(
            context!!.getText(R.string.FileManager_ManageDownloads_Cancel_All)
        ) { _, _ ->
            dismiss()
            // The dialog is dismissed before the callback, so a missing listener still closes the
            // dialog.
            getCallback()?.onCancelAll()
        }
        builder.setNegativeButton(
            context!!.getText(R.string.FileManager_ManageDownloads_Cancel_Queue)
        ) { _, _ ->
            dismiss()
            getCallback()?.onCancelQueue()
        }
        return builder.create()
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}

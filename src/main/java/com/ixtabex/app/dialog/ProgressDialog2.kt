/*
 * Shows a progress bar, a message and a percent label from the dialog_progress layout while the
 * host updates them. onCreateDialog inflates the layout and stores its views in fields, and
 * setMessage and setProgress write to those fields. Because these writes use safe calls, updates
 * made before the dialog is built are dropped. The layout's own button, not an alert button,
 * reports onProgressCancel and closes the dialog.
 */
package com.ixtabex.app.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixtabex.app.R
import java.util.HashMap

/**
 * Non-cancelable progress dialog; the host pushes updates through setMessage and setProgress and
 * hears about the cancel button via onProgressCancel.
 */
class ProgressDialog2 : CallbackDialogFragment<ProgressDialog2.ProgressCallback>() {

    companion object Factory {
        fun newInstance(dialogInitData: DialogInitData): ProgressDialog2 {
            val bundle = Bundle()
            bundle.putSerializable("key_dialog_data", dialogInitData)
            return ProgressDialog2().apply {
                arguments = bundle
            }
        }
    }

    private var progressBar: ProgressBar? = null
    private var messageText: TextView? = null
    private var percentText: TextView? = null
    private var progressButton: Button? = null
    private var dialogData: DialogInitData? = null
    private var viewCache3: HashMap<Any, Any>? = null

    interface ProgressCallback {
        fun onProgressCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the title of this data is used by the dialog.
        dialogData = arguments?.getSerializable("key_dialog_data") as DialogInitData?

        if (dialogData == null) {
            dismiss()
        }
    }

    fun setMessage(newText: String) {
        messageText?.text = newText
    }

    fun setProgress(progress: Int) {
        progressBar?.progress = progress
        // No clamping is done: for example, 42 sets the bar to 42 and the label to 42%.
        percentText?.text = "$progress%"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = activity?.layoutInflater?.inflate(R.layout.dialog_progress, null)
        // Both the fragment and the builder are set non-cancelable, so back press and outside
        // touch do nothing; only the button or the host's dismiss closes it.
        isCancelable = false

        val builder = AlertDialog.Builder(context!!)
        builder.setView(dialogView)
        builder.setTitle(dialogData?.title ?: "")
        builder.setCancelable(false)

        progressBar = dialogView?.findViewById(R.id.progressBar)
        messageText = dialogView?.findViewById(R.id.progressText)
        percentText = dialogView?.findViewById(R.id.progressPercent)
        progressButton = dialogView?.findViewById(R.id.progressButton)
        progressButton?.setOnClickListener {
            // The callback runs before dismiss, as in LanguageDialog.
            getCallback()?.onProgressCancel()
            dismiss()
        }

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache3?.clear()
    }

    override fun getCallbackClass(): Class<ProgressCallback> {
        return ProgressCallback::class.java
    }
}

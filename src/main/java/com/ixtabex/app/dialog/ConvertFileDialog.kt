/*
 * Asks before converting a file: it shows a warning layout with confirm and cancel buttons, and on
 * confirm hands the FileModel back to a ConvertCallback host. The model travels as a Parcelable in
 * the arguments, written by newInstance and read in onCreate. Without a model the dialog dismisses
 * itself. Cancel only closes the dialog and calls nothing on the host.
 */
package com.ixtabex.app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ixtabex.app.R
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import java.util.HashMap

class ConvertFileDialog : CallbackDialogFragment<ConvertFileDialog.ConvertCallback>() {

    companion object Factory {
        fun newInstance(fileModel: FileModel): ConvertFileDialog {
            val bundle = Bundle()
            bundle.putParcelable("key_file_model", fileModel)
            return ConvertFileDialog().apply {
                arguments = bundle
            }
        }
    }

    private var fileModel: FileModel? = null
    private var viewCache2: HashMap<Any, Any>? = null

    /**
     * Implemented by the activity or parent fragment; onConvert gets the FileModel that was passed
     * to newInstance.
     */
    interface ConvertCallback {
        fun onConvert(fileModel: FileModel)
    }

    override fun onStart() {
        super.onStart()
        if (dialog == null) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fileModel = arguments?.getParcelable("key_file_model")

        if (fileModel == null) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The view is inflated with a null parent because setView places it; if activity is null,
        // the alert shows without the warning view.
        val dialogView = activity?.layoutInflater?.inflate(R.layout.dialog_convert_warning, null)

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(dialogView)
        builder.setTitle(R.string.FileManager_ConvertAlert_ConvertAndShare_Title)
        builder.setPositiveButton(R.string.FileManager_ConvertAlert_ConvertAndShare_Button) { _, _ ->
            dismiss()
            // run calls back only when the model was read, so a null model skips onConvert.
            fileModel?.run {
                getCallback()?.onConvert(this)
            }
        }
        builder.setNegativeButton(getString(R.string.General_Alert_Cancel)) { _, _ ->
            dismiss()
        }

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache2?.clear()
    }

    override fun getCallbackClass(): Class<ConvertCallback> {
        return ConvertCallback::class.java
    }
}

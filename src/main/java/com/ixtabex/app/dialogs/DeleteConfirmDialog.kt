/*
 * Confirms the deletion of one FileModel. Factory.newInstance puts the model into the fragment
 * arguments, and onCreate reads it back and dismisses the dialog if it is absent. The message
 * shows the file name. OK dismisses the dialog and hands the same model to DeleteListener, while
 * Cancel only dismisses.
 */
package com.ixtabex.app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ixtabex.app.R
import com.ixtabex.app.dialog.CallbackDialogFragment
import com.ixtabex.app.flow.files2.content.adapter.FileModel

class DeleteConfirmDialog : CallbackDialogFragment<DeleteConfirmDialog.DeleteListener>() {
    private var fileModel: FileModel? = null
    override fun getCallbackClass(): Class<DeleteListener> {
        return DeleteListener::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading from arguments rather than a constructor parameter lets the model be restored
        // when the system recreates the fragment.
        fileModel = arguments?.getParcelable<FileModel>(KEY_FILE_MODEL)
        if (fileModel == null) {
            // A missing argument closes the dialog instead of showing it.
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(R.string.General_Alert_Warning)
        builder.setMessage(
            context!!.getString(
                R.string.FileManager_Alert_DeleteConverting_Text,
                fileModel!!.file.name
            )
        )
        builder.setPositiveButton(context!!.getText(R.string.General_Alert_Ok)) { _: DialogInterface?, _: Int ->
            this.dismiss()
            // The listener receives the model read from the arguments, which is the one passed to
            // newInstance.
            getCallback()?.onDeleteConfirmed(
                fileModel!!
            )
        }
        builder.setNegativeButton(context!!.getText(R.string.General_Alert_Cancel)) { _: DialogInterface?, _: Int ->
            this.dismiss()
        }
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface DeleteListener {
        fun onDeleteConfirmed(fileModel: FileModel)
    }

    companion object Factory {
        /**
         * Use this instead of the constructor so that the file travels in the arguments bundle.
         */
        fun newInstance(file: FileModel): DeleteConfirmDialog {
            val args = Bundle()
            args.putParcelable(KEY_FILE_MODEL, file)
            val deleteConfirmDialog = DeleteConfirmDialog()
            deleteConfirmDialog.arguments = args
            return deleteConfirmDialog
        }

        /**
         * The same key is used to write the model in newInstance and to read it in onCreate.
         */
        private const val KEY_FILE_MODEL = "key_file_model"
    }
}

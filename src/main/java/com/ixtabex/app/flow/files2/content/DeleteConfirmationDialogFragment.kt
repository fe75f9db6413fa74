/*
 * Asks the user to confirm deleting a selection of folders and files, and where to delete them
 * from. The caller must pass the selection through setCheckedItems before the dialog is created;
 * without it the dialog dismisses itself. onCreateDialog inflates the layout, binds the views with
 * ButterKnife and fills in the count message. Pressing Delete hands the selection, plus origin
 * flags read from the two switches, to a ConvertFragment.
 */
package com.ixtabex.app.flow.files2.content

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import butterknife.BindView
import butterknife.ButterKnife
import com.ixtabex.app.R
import com.ixtabex.app.flow.files2.content.adapter.FileSelection
import com.ixtabex.app.flow.files2.content.adapter.allLocal
import com.ixtabex.app.flow.files2.content.adapter.allRemote
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin
import com.ixtabex.app.util.extensions.setVisible
import java.util.Locale

class DeleteConfirmationDialogFragment : AppCompatDialogFragment() {

    @BindView(R.id.deletion_message)
    lateinit var messageView: TextView

    @BindView(R.id.deletion_on_phone)
    lateinit var onPhoneSwitch: CompoundButton

    @BindView(R.id.deletion_on_device)
    lateinit var onDeviceSwitch: CompoundButton

    private lateinit var checkedItems: FileSelection


    /**
     * Looks for a ConvertFragment first as the host activity, then as the parent fragment, then
     * among the fragments in the same manager; if none is found, the click does nothing. The
     * switches are read at click time, so the flags reflect the user's last toggle.
     */
    private val onDeleteClickListener = DialogInterface.OnClickListener { _, _ ->
        (activity as? ConvertFragment ?: parentFragment as? ConvertFragment
        ?: fragmentManager?.fragments?.firstOrNull { it is ConvertFragment } as? ConvertFragment)
                ?.handleSelection(checkedItems, FileOrigin.fromFlags(isLocal = onPhoneSwitch.isChecked,
                        isRemote = onDeviceSwitch.isChecked))
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Only setCheckedItems assigns the selection, so a fragment recreated without that call
        // takes this branch: it dismisses itself and returns a plain dialog without reading
        // checkedItems.
        if (!::checkedItems.isInitialized) {
            dismissAllowingStateLoss()
            return super.onCreateDialog(savedInstanceState)
        }

        val context = context!!
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle(R.string.FileManager_DeletionConfirmationAlert_Title)
        dialogBuilder.setView(createDialogView())
        dialogBuilder.setNegativeButton(R.string.General_Alert_Cancel, null)
        dialogBuilder.setPositiveButton(R.string.General_Alert_Delete, onDeleteClickListener)

        return dialogBuilder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun createDialogView(): View {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_file_confirm_deletion, null)
        ButterKnife.bind(this, view)

        messageView.text = buildDeletionMessage()

        // The device switch is hidden when every item is local, and the phone switch when every
        // item is remote. A hidden switch keeps its checked state, and that state still feeds the
        // origin flags.
        onDeviceSwitch.setVisible(!checkedItems.allLocal())
        onPhoneSwitch.setVisible(!checkedItems.allRemote())

        return view
    }


    private fun buildDeletionMessage(): String {

        // files are counted over all selected groups
        var filesCount = 0
        // Adds up the sizes of the file groups in the map; for example, groups of 2 and 3 files
        // give 5.
        for (files in checkedItems.checkedFiles.values) {
            filesCount += files.size
        }

        val message = StringBuilder().apply {
            append(formatCountLabel(R.string.FileManager_DeletionConfirmationAlert_Folders, checkedItems.checkedFolders.size))
            append("\n")
            // A zero count formats to an empty string, so with no folders the message begins with
            // the newline.
            append(formatCountLabel(R.string.FileManager_DeletionConfirmationAlert_Files, filesCount).trim())
        }

        return message.toString()
    }

    /**
     * For example, a label L with a count of 3 becomes "L (3)", and Locale.US keeps the number in
     * ASCII digits.
     */
    private fun formatCountLabel(resId: Int, count: Int) =
            when(count) {
                0 -> ""
                else -> String.format(Locale.US, "%s (%d)", getString(resId), count)
            }

    fun setCheckedItems(checkedItems: FileSelection) {
        this.checkedItems = checkedItems
    }

}

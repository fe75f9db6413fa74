/*
 * Shows per-file details in a dialog and builds the per-file popup menu of the file list.
 * showPopupMenu picks which convert, share and stop entries are visible from the file type, cache
 * state and usesMultipleThreads. It titles the action entry by whether the file is in
 * StateStore.state.files and routes clicks to the FileItemListener. The get-info entry goes
 * through showDialog, which packs the file and a device snapshot into arguments. onCreate unpacks
 * them, and onCreateDialog builds an AlertDialog around a view filled by ViewHolder.
 */
package com.ixtabex.app.flow.files2.content

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.ButterKnife
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.files2.content.adapter.FileItemListener
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.flow.files2.content.adapter.FilesAdapterUtils
import com.ixtabex.app.flow.files2.foundation.StateStore
import com.ixtabex.app.flow.files2.foundation.isAvi
import com.ixtabex.app.flow.files2.foundation.isImage
import com.ixtabex.app.flow.files2.foundation.isMp4
import com.ixtabex.app.flow.mydevice.DeviceEssentialSnapshot
import com.ixtabex.app.util.DateFormatter
import java.util.Locale

class InfoDialogFragment : AppCompatDialogFragment() {
    /**
     * Set from the arguments in onCreate; onCreateDialog reads it, so it relies on onCreate
     * running first.
     */
    private lateinit var file: FileModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws when the arguments lack KEY_FILE; showDialog always sets it.
        file = requireArguments().getParcelable(KEY_FILE)!!
        val device = requireArguments().getParcelable<DeviceEssentialSnapshot>(KEY_DEVICE)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(file.file.name)
        builder.setView(createView())

        return builder.create()
    }

    private fun createView(): View {
        // Inflated with no parent because setView hands the view to the AlertDialog.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_file_info, null);
        val holder = ViewHolder(view)
        holder.populate(file, this.resources, DateFormatter(this.requireContext()))

        return view;
    }

    /**
     * Finds the three info views by id (no ButterKnife binder is generated for this holder); the
     * layout must contain infoIcon, infoCreated and infoSize.
     */
    class ViewHolder(view: View) {
        val infoIcon: ImageView = view.findViewById(R.id.infoIcon)
        val infoCreated: TextView = view.findViewById(R.id.infoCreated)
        val infoSize: TextView = view.findViewById(R.id.infoSize)

        /**
         * Each line joins a localized label and a value as "label: value". Locale.US fixes only
         * that pattern; the date text comes from DateFormatter and the size text from
         * formatFileSize.
         */
        fun populate(fileModel: FileModel, resources: Resources, dateLocalizer: DateFormatter) {
            val file = fileModel.file
            // Every name FileOpener.isImage rejects gets the video icon, including unknown types.
            val iconId = if (FileOpener.isImage(file.name)) R.drawable.ic_files_info_image
                else R.drawable.ic_files_info_video

            infoIcon.setImageResource(iconId)
            val timeText = String.format(
                Locale.US,
                "%s: %s",
                resources.getString(R.string.FileManager_Info_Created),
                dateLocalizer.formatDateTime(file.creationDate))
            infoCreated.text = timeText

            val sizeText = String.format(
                Locale.US,
                "%s: %s",
                resources.getString(R.string.FileManager_Info_Size),
                FilesAdapterUtils.formatFileSize(file.size))
            infoSize.text = sizeText
        }
    }

    companion object {
        /**
         * Argument keys written by showDialog and read back by onCreate.
         */
        private const val KEY_FILE = "key_file"
        private const val KEY_DEVICE = "key_device_essential"

        fun showPopupMenu(fragment: Fragment, essential: DeviceEssential, fileModel: FileModel,
                          anchorView: View, listener: FileItemListener, usesMultipleThreads: Boolean) {
            val popup = PopupMenu(fragment.requireContext(), anchorView)
            popup
                .menuInflater
                .inflate(R.menu.files_item, popup.menu)

            val menuItemConvert = popup.menu.findItem(R.id.files_convert)
            val menuItemShare = popup.menu.findItem(R.id.files_share)
            val menuItemStop = popup.menu.findItem(R.id.files_convert_stop)
            // Stop stays hidden unless the multi-thread AVI branch below turns it on.
            menuItemStop.isVisible = false

            // Which of convert, share or stop is offered depends on the file type
            if (fileModel.isAvi() && !usesMultipleThreads) {
                menuItemConvert.isVisible = fileModel.isCached
                menuItemShare.isVisible = false
            } else if (fileModel.isAvi() && usesMultipleThreads) {
                menuItemConvert.isVisible = false
                menuItemShare.isVisible = false
                menuItemStop.isVisible = true
            } else if (fileModel.isMp4()) {
                menuItemConvert.isVisible = false
                menuItemShare.isVisible = fileModel.isCached
            } else if (fileModel.isImage()) {
                menuItemConvert.isVisible = false
                menuItemShare.isVisible = fileModel.isCached
            }

            val menuItemActionTitle = popup.menu.findItem(R.id.files_blue_action)
            // The action title depends on whether this file is in the shared StateStore queue.
            val checked = StateStore.state.files.contains(fileModel)
            val title = FilesAdapterUtils.getActionLabelResId(fileModel, checked)
            menuItemActionTitle.setTitle(title)

            // Every click is reported as handled, including ids that match no branch below.
            popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when(item.itemId) {
                        R.id.files_get_info -> InfoDialogFragment.showDialog(fragment, essential, fileModel)
                        R.id.files_blue_action -> listener.onItemAction(fileModel)
                        R.id.files_convert -> listener.onItemConvert(fileModel)
                        R.id.files_convert_stop -> listener.onItemStopConvert(fileModel)
                        R.id.files_delete -> listener.onItemDelete(fileModel)
                        R.id.files_share -> listener.onItemShare(fileModel)
                    }

                    return true
                }
            })

            // The menu is anchored to anchorView and shown at once; no reference to it is kept.
            popup.show()
        }

        /**
         * The device goes in as a DeviceEssentialSnapshot. The dialog is added to the host
         * fragment's child fragment manager under a fixed tag.
         */
        private fun showDialog(fragment: Fragment, device: DeviceEssential, fileModel: FileModel) {
            val dialog = InfoDialogFragment()
            val args = Bundle()
            args.putParcelable(KEY_FILE, fileModel)
            args.putParcelable(KEY_DEVICE, DeviceEssentialSnapshot(device))
            dialog.arguments = args
            dialog.show(fragment.childFragmentManager, "tag_info_dialog")
        }
    }
}

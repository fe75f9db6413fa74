/*
 * Asks the user to confirm deleting a device from the settings screen. On confirm, it shows a
 * message and stops if the device from SettingsActivity.getDeviceOf matches the one from
 * SettingsActivity.getEssential. Otherwise it marks the device for deletion in DevicesHistory and
 * opens MainActivity. show keeps a second copy of the dialog from stacking on the first.
 */
package com.ixtabex.app.flow.settings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentActivity
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.history.DeviceEssentialComparison
import com.ixtabex.app.flow.device.history.DevicesHistory
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.util.DialogHelper
import com.ixtabex.app.util.extensions.startActivity

class DeleteDeviceDialog : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        with(builder) {
            setTitle(R.string.Settings_DeleteDevice_ConfirmationDialog_Title)
            setMessage(R.string.Settings_DeleteDevice_ConfirmationDialog_Message)
            // Cancel has no listener, so it only closes the dialog.
            setNegativeButton(R.string.General_Alert_Cancel, null)
            setPositiveButton(
                    R.string.Settings_DeleteDevice_ConfirmationDialog_Delete,
                    deleteClickListener
            )
        }
        return builder.create()
    }

    private val deleteClickListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            val device = SettingsActivity.getDeviceOf(this@DeleteDeviceDialog)
            if (DeviceEssentialComparison.isEqual(device,
                            SettingsActivity.getEssential(this@DeleteDeviceDialog))) {
                DialogHelper.showMessage(activity,
                        R.string.Settings_DeleteDevice_NeedDisconnection)
                return
            }
            val history = DevicesHistory.getInstance(requireContext())
            // The device is only marked here; DevicesHistory is left to carry out the deletion.
            history.markToDelete(device!!)
            // If the fragment is no longer attached to an activity, nothing is opened.
            activity?.let { it.startActivity(MainActivity::class) }
        }
    }

    companion object {

        private const val TAG = "tag_delete_device_confirmation"

        fun show(activity: FragmentActivity) {
            val fragmentManager = activity.supportFragmentManager
            // A fragment already registered under TAG means the dialog is showing or about to
            // show, so a repeated call does nothing.
            if (fragmentManager.findFragmentByTag(TAG) != null)
                return
            DeleteDeviceDialog().show(fragmentManager, TAG)
        }
    }
}

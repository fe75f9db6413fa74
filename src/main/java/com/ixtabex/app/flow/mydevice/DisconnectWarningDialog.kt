/*
 * Asks the user to confirm disconnecting a device, putting the device name between two string
 * resources. show reuses a dialog already registered under the tag, updating its message and
 * arguments instead of stacking a second one, and dismissWarning closes it by the same tag. The
 * name travels in the fragment arguments, so onCreateDialog can rebuild the message after
 * recreation. Confirming notifies whichever DisconnectListener is found, then dismisses.
 */
package com.ixtabex.app.flow.mydevice

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.util.extensions.appComponent
import java.util.Locale

class DisconnectWarningDialog : AppCompatDialogFragment() {

    interface DisconnectListener {
        fun onDisconnect()
    }

    // The listener is looked up in the activity, then the parent fragment, then the fragment manager's fragments
    private val disconnectListener = DialogInterface.OnClickListener { dialog, _ ->
        val disconnect: DisconnectListener? =
                when {
                    activity is DisconnectListener -> activity as DisconnectListener
                    parentFragment is DisconnectListener -> parentFragment as DisconnectListener
                    else -> fragmentManager?.fragments?.find { item -> item is DisconnectListener } as DisconnectListener?
                }
        // With no listener found, nothing is notified and the dialog just closes.
        disconnect?.onDisconnect()
        dialog.dismiss()
    }

    companion object {
        fun show(hostFragment: Fragment, device: Device, context: Context) {
            // This is the host fragment's own manager, so dismissWarning must be given that same
            // manager to find the dialog.
            val fragmentManager = hostFragment.fragmentManager
            val dialog = fragmentManager?.findFragmentByTag("tag_disconnect_warning") as DisconnectWarningDialog?
            val deviceName = context.appComponent.findDevice(device.sku)?.deviceName ?: ""

            // An sku unknown to the app component yields an empty name, leaving only prefix and
            // postfix in the message.
            if (dialog == null) {
                val newDialog = createDialog(deviceName)
                // The !! throws if the host fragment has no fragment manager.
                newDialog.show(fragmentManager!!, "tag_disconnect_warning")
            } else {
                // applyDeviceName casts the existing dialog, so it relies on onCreateDialog having
                // already built the AlertDialog.
                dialog.applyDeviceName(deviceName)
            }
        }

        fun dismissWarning(fragmentManager: FragmentManager) {
            val dialog = fragmentManager.findFragmentByTag("tag_disconnect_warning") as DialogFragment?
            dialog?.dismiss()
        }

        private fun createDialog(deviceName: String): DialogFragment {
            val dialog = DisconnectWarningDialog()

            val bundle = Bundle()
            bundle.putString(KEY_DEVICE_NAME, deviceName)
            dialog.arguments = bundle

            return dialog
        }

        private fun formatMessage(res: Resources, deviceName: String): String {
            // For prefix "P", name "X" and postfix "S" the result is "P X S".
            val message = String.format(Locale.US, "%s %s %s",
                    res.getString(R.string.DeviceDetails_DisconnectConfirmation_MessagePrefix),
                    deviceName,
                    res.getString(R.string.DeviceDetails_DisconnectConfirmation_MessagePostfix))
            return message
        }

        private const val KEY_DEVICE_NAME = "key_device_name"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // A missing argument falls back to an empty name.
        val deviceName = arguments?.getString(KEY_DEVICE_NAME) ?: ""
        val dialogBuilder = AlertDialog.Builder(context!!)

        with(dialogBuilder) {
            setTitle(R.string.DeviceDetails_DisconnectConfirmation_Title)
            setMessage(formatMessage(resources, deviceName))
            setNegativeButton(R.string.General_Alert_Cancel, null)
            setPositiveButton(R.string.DeviceDetails_DisconnectConfirmation_Disconnect, disconnectListener)
        }

        return dialogBuilder.create()
    }

    /**
     * Updates both the visible message and the stored argument, so a later recreation keeps the
     * new name.
     */
    private fun applyDeviceName(deviceName: String) {
        val dialog = dialog as AlertDialog

        dialog.setMessage(formatMessage(resources, deviceName))
        arguments?.putString(KEY_DEVICE_NAME, deviceName)
    }


}

/*
 * Shows a warning dialog that names a device and cannot be dismissed. Its only exit is the OK
 * button. The device name is looked up by SKU when the dialog is shown and passed in through the
 * arguments bundle, so it survives recreation. On OK, the dialog looks for a BrokenDeviceListener
 * in its activity, its parent fragment or any fragment of its manager, and calls it. Callers pair
 * show with dismiss on the same FragmentManager, and both find the dialog by one shared tag.
 */
package com.ixtabex.app.flow.main

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.util.extensions.appComponent

class BrokenDeviceDialog: AppCompatDialogFragment() {

    companion object {

        private val TAG_BROKEN_CONFIG = "tag_broken_config"
        private val KEY_DEVICE_NAME = "key_device_name"

        fun show(fragmentManager: FragmentManager, context: Context, essential: DeviceEssential) {
            // The tag lookup stops a second copy from being shown while one is already attached to
            // this manager.
            if (fragmentManager.findFragmentByTag(TAG_BROKEN_CONFIG) == null) {
                // If no device matches the SKU, the name is null and is still stored and used in
                // the message format.
                val name = context.appComponent.findDevice(essential.sku)?.deviceName
                val args = Bundle().apply {
                    putString(KEY_DEVICE_NAME, name)
                }
                BrokenDeviceDialog().apply {
                    arguments = args
                    show(fragmentManager, TAG_BROKEN_CONFIG)
                }
            }
        }

        fun dismiss(fragmentManager: FragmentManager) {
            (fragmentManager.findFragmentByTag(TAG_BROKEN_CONFIG) as DialogFragment?)?.dismiss()
        }
    }

    @SuppressLint("StringFormatInvalid")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val deviceName: String? = arguments?.getString(KEY_DEVICE_NAME)
        val builder = AlertDialog.Builder(requireContext())
                .setTitle(R.string.General_Alert_Warning)
                .setMessage(getString(R.string.Main_BrokenDevice, deviceName))
                .setPositiveButton(R.string.General_Alert_Ok, { _, _ ->
                    val parent = this
                    // The activity is asked first, then the parent fragment, then the other fragments of the manager
                    val listener = if (parent.activity is BrokenDeviceListener) {
                        parent.activity as? BrokenDeviceListener
                    } else {
                        val listenerFragment = if (parent.parentFragment is BrokenDeviceListener) {
                            parent.parentFragment
                        } else {
                            parent.fragmentManager?.fragments?.find { it is BrokenDeviceListener }
                        }
                        listenerFragment as? BrokenDeviceListener
                    }
                    // If no listener is found, OK only closes the dialog.
                    listener?.onOkClicked()
                })
                .setCancelable(false)

        // The fragment flag and the builder flag together stop the back key and outside taps from
        // closing the dialog.
        isCancelable = false
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface BrokenDeviceListener {
        fun onOkClicked()
    }
}

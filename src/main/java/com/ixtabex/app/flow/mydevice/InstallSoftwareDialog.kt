/*
 * Offers to install a newer software version, putting the version text between a title prefix and
 * postfix. The version is carried only as a string argument, so onCreateDialog formats it without
 * ever seeing the SoftVersion. Choosing install calls onBlueAction on the DeviceDetailsFragment
 * found by the lookup below, while cancel only closes the dialog.
 */
package com.ixtabex.app.flow.mydevice

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.model.SoftVersion
import java.util.Locale

class InstallSoftwareDialog : AppCompatDialogFragment() {

    companion object {
        const val TAG = "tag_install_new_soft"

        /**
         * The version is stored as its toString and the target fragment uses request code 0.
         * dismiss finds the dialog only if it was shown in the activity's manager under TAG.
         */
        fun newInstance(fragment: Fragment, version: SoftVersion): InstallSoftwareDialog {
            val bundle = Bundle()
            bundle.putString("key_version", version.toString())

            val dialog = InstallSoftwareDialog()
            dialog.arguments = bundle
            dialog.setTargetFragment(fragment, 0)
            return dialog
        }

        fun dismiss(fragment: Fragment) {
            val fragManager = fragment.activity?.supportFragmentManager
            val dialog = fragManager?.findFragmentByTag(TAG) as DialogFragment?
            dialog?.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If the argument is missing, %s renders "null" in the title.
        val title = String.format(Locale.US,
                "%s %s %s",
                getString(R.string.DeviceDetails_InstallSoftware_Title_Prefix),
                arguments?.getString("key_version"),
                getString(R.string.DeviceDetails_InstallSoftware_Title_Postfix))

        // context!! throws unless the fragment is attached when the dialog is created.
        val dialogBuilder = AlertDialog.Builder(context!!)

        with(dialogBuilder) {
            setTitle(title)
            setMessage(R.string.DeviceDetails_InstallSoftware_Message)
            setNegativeButton(R.string.General_Alert_Cancel, null)
            setPositiveButton(R.string.DeviceDetails_InstallSoftware_InstallNow) {_, _ ->
                // The details fragment is looked up in the activity, then the parent fragment, then the fragment manager's fragments
                val onBlueAction: DeviceDetailsFragment? =
                        when {
                            (activity as Any?) is DeviceDetailsFragment -> (activity as Any?) as DeviceDetailsFragment
                            parentFragment  is DeviceDetailsFragment -> parentFragment as DeviceDetailsFragment
                            else -> fragmentManager?.fragments?.find { item -> item is DeviceDetailsFragment } as DeviceDetailsFragment?
                        }
                // When no DeviceDetailsFragment is found, the install button only closes the
                // dialog.
                onBlueAction?.onBlueAction()
            }
        }

        return dialogBuilder.create()
    }
}

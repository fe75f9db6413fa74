/*
 * Shows the traffic warning as a dialog that the back key and outside touches cannot dismiss, so
 * the user must pick a button. Accepting stores NEED_CHECK_CONNECTION, which makes the next start
 * tap run the connection check. Declining finishes the host activity.
 */
package com.ixtabex.app.flow.livestream

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import com.ixtabex.app.R
import com.ixtabex.app.flow.livestream.LivestreamState.NEED_CHECK_CONNECTION

class TrafficWarningDialog : AppCompatDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setCancelable(false)
        return AlertDialog.Builder(context!!)
            .apply {
                setTitle(R.string.Restreaming_WarningAlert_Title)
                setMessage(R.string.Restreaming_WarningAlert_Message)
                setPositiveButton(
                    R.string.Restreaming_WarningAlert_Accept,
                    onAcceptClickListener
                )
                setNegativeButton(R.string.General_Alert_Cancel, onCancelClickListener)
            }
            .create()
    }

    /**
     * Accepting only stores the next step; the connection check itself waits for the next start
     * tap.
     */
    private val onAcceptClickListener = DialogInterface.OnClickListener { _, _ ->
        LivestreamStateManager(context!!).state = NEED_CHECK_CONNECTION
    }

    private val onCancelClickListener = DialogInterface.OnClickListener { _, _ ->
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "tag_traffic"

        /**
         * The dialog is looked up by TAG first, so repeated calls, such as several start taps, add
         * at most one dialog.
         */
        fun show(manager: FragmentManager) {
            val fragment = manager.findFragmentByTag(TAG)
            if (fragment == null) {
                TrafficWarningDialog().show(manager, TAG)
            }
        }
    }
}

/*
 * Yes/No confirmation shown before stopping a stream. The companion keeps at most one instance on
 * screen, found by a fixed fragment tag. The Yes button looks up a HostNavigator and then opens a
 * navigation point, goes back, or closes the host. The dialog dismisses itself on pause, so it
 * never stays open past a pause.
 */
package com.ixtabex.app.flow.restreaming.preview

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentActivity
import com.ixtabex.app.host.HostNavigator
import com.ixtabex.app.host.NavigationPoint

@SuppressLint("ValidFragment")
class StopStreamDialog(private val titleResId: Int,
                       private val messageResId: Int,
                       private val navigationPoint: NavigationPoint?,
                       private val keepPreview: Boolean) : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached when the dialog is built.
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(titleResId)
        builder.setMessage(messageResId)
        // A null listener means No only dismisses the dialog.
        builder.setNegativeButton(android.R.string.no, null)
        builder.setPositiveButton(android.R.string.yes, positiveListener)
        return builder.create()
    }

    override fun onPause() {
        dismiss()
        super.onPause()
    }

    /**
     * The navigator is searched in order: the hosting activity, then the parent fragment, then the
     * first HostNavigator among the fragment manager's fragments. If none matches, Yes does
     * nothing.
     */
    private val positiveListener = DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
        val navigator = (activity as? HostNavigator)
                ?: (parentFragment as? HostNavigator)
                ?: fragmentManager?.fragments?.firstOrNull { it is HostNavigator } as? HostNavigator
        navigator?.let {
            // The navigation point wins over keepPreview. showStopPreview passes no point and
            // keepPreview true, so Yes calls goBack; showDialog passes neither, so Yes calls
            // closeHost.
            when {
                navigationPoint != null -> it.onMenuItemSelected(navigationPoint, true)
                keepPreview -> it.goBack()
                else -> it.closeHost()
            }
        }
    }

    companion object {
        private fun isDialogShown(activity: FragmentActivity): Boolean {
            return activity.supportFragmentManager.findFragmentByTag("tag_stop_stream_confirmation_dialog") != null
        }

        fun showStopPreview(activity: FragmentActivity, title: Int, messageResId: Int) {
            showIfAbsent(activity, title, messageResId, null, true)
        }

        fun showDialog(activity: FragmentActivity, title: Int, messageResId: Int) {
            showIfAbsent(activity, title, messageResId, null)
        }

        fun showIfAbsent(activity: FragmentActivity,
                         titleResId: Int,
                         messageResId: Int,
                         navigationPoint: NavigationPoint?,
                         keepPreview: Boolean = false) {
            // The tag check keeps a second dialog from stacking over one already in the fragment
            // manager.
            if (!isDialogShown(activity)) {
                StopStreamDialog(titleResId, messageResId, navigationPoint, keepPreview).show(activity.supportFragmentManager, "tag_stop_stream_confirmation_dialog")
            }
        }
    }
}

/*
 * Shows a yes/no warning before a stream preview is stopped and reports the answer to whichever
 * component implements StopStreamListener. Callers use the companion show methods, which store an
 * optional NavigationPoint in the arguments and skip showing when a fragment with the dialog's tag
 * already exists. Only the yes button reaches the listener. With a stored point it reports a
 * confirmation, and without one it reports a cancel.
 */
package com.ixtabex.app.flow.restreaming.preview

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ixtabex.app.R
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.util.extensions.putEnum

class StopStreamDialog2 : AppCompatDialogFragment() {

    interface StopStreamListener {
        fun onStopConfirmed(navigationPoint: NavigationPoint)
        fun onStopCancelled()
    }

    /**
     * The dialog is dismissed whenever its host pauses, so it never stays up while the screen is
     * in the background.
     */
    override fun onPause() {
        dismiss()
        super.onPause()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = context

        // The context!! throws if the fragment is not attached when the dialog is built.
        val builder = AlertDialog.Builder(ctx!!)

        builder.setTitle(R.string.General_Alert_Warning)
        builder.setMessage(R.string.Restreaming_StopPreview_Message)
        // The no button has no listener, so it only closes the dialog and notifies nobody.
        builder.setNegativeButton(android.R.string.no, null)
        builder.setPositiveButton(android.R.string.yes, confirmListener)
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A missing or unknown stored name leaves navPoint null, which turns a yes press into
     * onStopCancelled. The listener search stops at the first candidate that implements the
     * interface, and nothing is reported if none does.
     */
    private val confirmListener = DialogInterface.OnClickListener { _, _ ->
        val navPoint = arguments?.getString(navPointKey)?.let {
            try {
                NavigationPoint.valueOf(it)
            } catch (e: Exception) {
                null
            }
        }

        // The listener is the activity, the parent fragment or another fragment of the same manager
        val listener = (activity as? StopStreamListener)
            ?: (parentFragment as? StopStreamListener)
            ?: (fragmentManager?.fragments?.firstOrNull { it is StopStreamListener }) as? StopStreamListener

        if (listener != null) {
            if (navPoint != null) {
                listener.onStopConfirmed(navPoint)
            } else {
                listener.onStopCancelled()
            }
        }
    }

    companion object {
        private const val TAG = "tag_stop_stream_confirmation_dialog"

        private const val KEY_NAV_POINT = "key_nav_point"

        private val navPointKey get() = KEY_NAV_POINT

        private val dialogTag get() = TAG

        /**
         * With a null point no arguments bundle is set, so the confirm listener later reads null
         * and reports a cancel.
         */
        private fun createInstance(navigationPoint: NavigationPoint?) : DialogFragment {
            val result = StopStreamDialog2()

            if (navigationPoint != null) {
                val bundle = Bundle()

                bundle.putEnum(navPointKey, navigationPoint)
                result.arguments = bundle
            }

            return result
        }

        fun show(fragmentManager: FragmentManager) = show(fragmentManager, null)

        fun show(fragmentManager: FragmentManager, navigationPoint: NavigationPoint?) {
            if (!isShowing(fragmentManager)) {
                createInstance(navigationPoint).show(fragmentManager, dialogTag)
            }
        }

        /**
         * The show method uses this check so that a fragment manager holds at most one of these
         * dialogs under the tag.
         */
        fun isShowing(fragmentManager: FragmentManager) = fragmentManager.findFragmentByTag(dialogTag) != null
    }
}

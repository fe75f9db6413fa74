package com.ixtabex.app.flow.restreaming.preview

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.d_2
import androidx.appcompat.app.j
import androidx.fragment.app.c_2
import androidx.fragment.app.m
import com.ixtabex.app.R
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.util.extensions.putEnum

class StopStreamDialog2 : j() {

    interface StopStreamListener {
        fun onStopConfirmed(navigationPoint: NavigationPoint)
        fun onStopCancelled()
    }

    override fun V0() {
        q1()
        super.V0()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = j0()

        val builder = d_2.a_2(ctx!!)

        builder.b(R.string.General_Alert_Warning)
        builder.a(R.string.Restreaming_StopPreview_Message)
        // No listener on "no", so cancelling this way notifies nobody.
        builder.a(android.R.string.no, null)
        builder.b(android.R.string.yes, confirmListener)
        return builder.a()
    }

    override fun T0() {
        super.T0()
    }

    /**
     * Reads the navigation point back from the arguments. A missing argument or a name with no
     * matching enum constant gives null, and that is reported as onStopCancelled, not as a
     * confirm.
     */
    private val confirmListener = DialogInterface.OnClickListener { _, _ ->
        val navPoint = h0()?.getString(navPointKey)?.let {
            try {
                NavigationPoint.valueOf(it)
            } catch (e: Exception) {
                null
            }
        }

        // The listener is the activity, the parent fragment or another fragment of the same manager
        val listener = (c0() as? StopStreamListener)
            ?: (u0() as? StopStreamListener)
            ?: (o0()?.p()?.firstOrNull { it is StopStreamListener }) as? StopStreamListener

        // With no listener found, confirming does nothing.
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

        private fun createInstance(navigationPoint: NavigationPoint?) : c_2 {
            val result = StopStreamDialog2()

            // Without a navigation point no arguments are set, so confirming always ends in
            // onStopCancelled.
            if (navigationPoint != null) {
                val bundle = Bundle()

                bundle.putEnum(navPointKey, navigationPoint)
                result.m(bundle)
            }

            return result
        }

        fun show(fragmentManager: m) = show(fragmentManager, null)

        fun show(fragmentManager: m, navigationPoint: NavigationPoint?) {
            // One dialog per manager at a time: a show while the tag is already present is
            // ignored.
            if (!isShowing(fragmentManager)) {
                createInstance(navigationPoint).a(fragmentManager, dialogTag)
            }
        }

        fun isShowing(fragmentManager: m) = fragmentManager.b(dialogTag) != null
    }
}

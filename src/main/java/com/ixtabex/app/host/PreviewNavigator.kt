/*
 * During a stream preview, turns host navigation into StopStreamDialog calls, passing its stream
 * id and index each time. BaseHostActivity uses it in its own place while it is attached. The host
 * activity runs openCallback on back, and runs closeCallback on close or on a menu selection.
 */
package com.ixtabex.app.host

import androidx.fragment.app.FragmentActivity
import com.ixtabex.app.flow.restreaming.preview.StopStreamDialog

open class PreviewNavigator(
    private val streamId: Int,
    private val streamIndex: Int,
    private val hostActivity: FragmentActivity,
    private val backEnabled: Boolean = true,
    private val keepOpenOnNavigate: Boolean = true
) : HostNavigator {

    override fun isBackEnabled(): Boolean {
        return backEnabled
    }

    override fun onMenuItemSelected(point: NavigationPoint, keepOpen: Boolean): Boolean {
        StopStreamDialog.showIfAbsent(hostActivity, streamId, streamIndex, point)
        return keepOpen || keepOpenOnNavigate
    }

    override fun goBack() {
        StopStreamDialog.showStopPreview(hostActivity, streamId, streamIndex)
    }

    override fun closeHost() {
        StopStreamDialog.showDialog(hostActivity, streamId, streamIndex)
    }

    var openCallback: (() -> Unit)? = null
    var closeCallback: (() -> Unit)? = null
}

package com.ixtabex.app.base

import android.app.Dialog
import android.content.Context
import com.ixtabex.app.R
import com.ixtabex.app.connection.ConnectorService
import com.ixtabex.app.flow.device.manager.DeviceManager
import com.ixtabex.app.flow.device.manager.DeviceManagerHolder
import com.ixtabex.app.util.extensions.showProgressDialog

/**
 * Relays the device manager's connection state to one callback, and shows a please-wait dialog
 * while the state is unknown. A screen calls start() to attach itself and begin listening, and
 * stop() to stop listening, dismiss any dialog and detach. The manager is fetched from
 * DeviceManagerHolder once, at construction. The context and callback fields are set only between
 * start and stop.
 */
class DeviceAwareness(context: Context) : ConnectorService.StateListener {

    interface DeviceAwarenessCallback {
        fun onConnected()
        fun onUnknownState()
        fun onDisconnected()
    }

    private var context: Context? = null
    private var callback: DeviceAwarenessCallback? = null
    private var dialog: Dialog? = null
    val deviceManager: DeviceManager = DeviceManagerHolder.getDeviceManager(context)

    fun start(activity: Context, callback: DeviceAwarenessCallback) {
        attach(activity, callback)
        deviceManager.addListener(this)
    }

    /**
     * Removing the listener first ensures that no state change reaches a callback that is being
     * detached.
     */
    fun stop() {
        deviceManager.removeListener(this)
        dismissDialog()
        attach(null, null)
    }

    private fun attach(context: Context?, callback: DeviceAwarenessCallback?) {
        this.callback = callback
        this.context = context
    }

    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    override fun onStateChanged(state: ConnectorService.ConnectionState) {
        when (state) {
            ConnectorService.ConnectionState.CONNECTED -> {
                dismissDialog()
                callback?.onConnected()
            }
            ConnectorService.ConnectionState.DISCONNECTED -> {
                dismissDialog()
                callback?.onDisconnected()
            }
            ConnectorService.ConnectionState.UNKNOWN -> {
                // The dialog appears only while a context is attached, between start and stop. A
                // following CONNECTED or DISCONNECTED dismisses it.
                context?.let { context ->
                    dialog = showProgressDialog(
                        context, null, context.getString(R.string.General_PleaseWait)
                    )
                }
                callback?.onUnknownState()
            }
            else -> {}
        }
    }
}

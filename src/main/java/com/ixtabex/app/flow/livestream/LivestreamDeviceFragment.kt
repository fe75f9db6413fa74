/*
 * Base activity that hands a device to subclasses through onDeviceConnected, either right away
 * from the connect click or after a background loop has rejoined the last known Wi-Fi network.
 * When the connect click finds no device, connectOrRetry enables Wi-Fi, shows a cancellable
 * progress dialog and asks for a reconnect every five seconds until a device appears or the
 * cancelled flag is set. Cancelling the dialog or destroying the activity sets that flag. The flag
 * is volatile because the worker loop reads it while the UI thread writes it.
 */
package com.ixtabex.app.flow.livestream

import android.app.ProgressDialog
import android.view.View
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseVideoActivity
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.manager.WifiReconnector
import com.ixtabex.app.util.DialogHelper
import com.ixtabex.app.util.extensions.showProgressDialog
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

abstract class LivestreamDeviceFragment : BaseVideoActivity() {
    protected val connectClickListener = View.OnClickListener {
        when {
            device != null ->
                onDeviceConnected(device!!)
            else ->
                connectOrRetry()
        }
    }

    protected var progressDialog: ProgressDialog? = null
    /**
     * When true, onConnected passes the device straight to onDeviceConnected without waiting for a
     * click.
     */
    protected var autoConnect: Boolean = false

    @Volatile
    private var cancelled = false

    abstract fun onDeviceConnected(device: Device)

    private fun isDeviceAvailable() = device != null

    private fun connectOrRetry() {
        enableWifi()
        val wifiReconnector = WifiReconnector(this)
        val network = wifiReconnector.getLastConnection()

        // With no stored connection, no dialog is shown and no retry starts, so the click does
        // nothing visible.
        network?.let {
            showReconnectingProgress()

            doAsync {
                // Each pass asks for a reconnect and then sleeps five seconds, so a device that
                // appears is noticed at the next check, up to about five seconds later.
                while (!isDeviceAvailable() && !cancelled) {
                    wifiReconnector.reconnectTo(it)
                    TimeUnit.SECONDS.sleep(5)
                }

                uiThread {
                    dismissProgress()
                    // The flag is reset so that the next connect click can start a fresh loop
                    // after a cancel.
                    cancelled = false

                    if (isDeviceAvailable()) {
                        onDeviceConnected(device!!)
                    }
                }
            }
        }
    }

    private fun showCannotConnectFromCallback() {
        DialogHelper.showMessage(
            this,
            R.string.Restreaming_Cannot_Connect_Title,
            R.string.Restreaming_Cannot_Connect_Text
        )
    }

    private fun showReconnectingProgress() {
        progressDialog = showProgressDialog(this,
            null,
            getString(R.string.Reconnecting_Alert_Title)
        )?.apply {
            setCanceledOnTouchOutside(false)
        }

        progressDialog?.show()
        // Cancelling stops the loop at its next check and tells the user that the connection could
        // not be made.
        progressDialog?.setOnCancelListener {
            cancelled = true
            showCannotConnectFromCallback()
        }
    }

    override fun onConnected() {
        device?.let {
            if (autoConnect)
                onDeviceConnected(it)
        }
    }

    override fun onDisconnected() {
    }

    override fun onDestroy() {
        // Ends any running reconnect loop at its next check. Its dialog is closed now, as the loop's
        // later dismiss would act on a window already gone.
        cancelled = true
        dismissProgress()
        super.onDestroy()
    }

    protected fun dismissProgress() {
        progressDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    protected fun showProgress() {
        progressDialog =
            showProgressDialog(this, null, getString(R.string.General_PleaseWait))
        progressDialog?.show()
    }
}

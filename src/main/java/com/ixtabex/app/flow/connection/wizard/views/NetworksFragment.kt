/*
 * Shows the Wi-Fi networks step of the wizard. While resumed, it subscribes to the wizard flow and
 * maps each state to WizardNetworksProps to redraw the list. It also starts a scan, or flags that
 * location is needed. When networkNameCallback receives a name, it tries a saved reconnect, waits,
 * and asks for a password if no device has appeared. The password comes back through onResult,
 * which connects while a loading state is shown for a few seconds. onConnected resets the wizard
 * and closes the activity.
 */
package com.ixtabex.app.flow.connection.wizard.views

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.base.BaseDeviceFragment
import com.ixtabex.app.dialog.DialogInitData
import com.ixtabex.app.dialog.InfoCallback
import com.ixtabex.app.dialog.InfoDialog
import com.ixtabex.app.dialog.ResultCallback
import com.ixtabex.app.flow.connection.WifiConnector
import com.ixtabex.app.flow.connection.wizard.WizardNetworksProps
import com.ixtabex.app.flow.connection.wizard.state.LocationSettingsChecker
import com.ixtabex.app.flow.connection.wizard.state.ValueConsumer
import com.ixtabex.app.flow.connection.wizard.state.WizardReset
import com.ixtabex.app.flow.connection.wizard.state.WizardSetLocationNeeded
import com.ixtabex.app.flow.connection.wizard.state.WizardSetNetworks
import com.ixtabex.app.flow.connection.wizard.state.WizardSetNetworksLoading
import com.ixtabex.app.flow.connection.wizard.scanlist.NetworkListAdapter
import com.ixtabex.app.flow.connection.wizard.toNetworksProps
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.extensions.appComponent
import com.ixtabex.app.util.extensions.wizardFlow
import com.ixtabex.app.util.extensions.setVisible
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.concurrent.TimeUnit

class NetworksFragment : BaseDeviceFragment(), ResultCallback, InfoCallback {

    // Unsubscribes from the wizard flow; set in onResume, invoked in onPause.
    private var onResumeCallback: (() -> Unit)? = null

    /**
     * Last props drawn, compared in showNetworks.
     */
    private var currentNetworks: WizardNetworksProps? = null

    /**
     * Built in onCreate from the activity. While it is null, startScan treats location as off.
     */
    private var connectionHelper: LocationSettingsChecker? = null

    /**
     * Seconds to wait after a saved reconnect before offering the password dialog.
     */
    private val scanDelaySeconds = 10L
    /**
     * Seconds the loading state stays on after a password connect attempt.
     */
    private val retryDelaySeconds = 5L

    override fun onDisconnected() { }

    override fun onConnected() {
        super.onConnected()
        // Clears the wizard state before the activity closes.
        context?.run { wizardFlow.dispatch(WizardReset()) }
        activity?.finish()
    }


    private val networkNameCallback = ValueConsumer<String> { networkName ->
        context?.run { wizardFlow.dispatch(WizardSetNetworksLoading(true)) }
        WifiConnector.reconnectSaved(context, networkName)
        doAsync {
            // Sleeps on a background thread, so the UI thread is not blocked during the wait.
            TimeUnit.SECONDS.sleep(scanDelaySeconds)
            uiThread {
                // Stops if the fragment is no longer added or device is non-null, since no prompt
                // is wanted then.
                if (!isAdded || device != null) return@uiThread
                context?.run { wizardFlow.dispatch(WizardSetNetworksLoading(false)) }
                try {
                    // show throws IllegalStateException once the fragment state is saved. The
                    // exception is logged and the prompt is dropped.
                    PasswordDialog.FACTORY.newInstance(networkName).show(childFragmentManager, "")
                } catch (e : IllegalStateException) {
                    AppLogger.YKN.debug(e.localizedMessage)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Unsubscribes so no state reaches a paused fragment.
        onResumeCallback?.invoke()
    }

    override fun onResume() {
        super.onResume()
        context?.run {
            onResumeCallback = wizardFlow.subscribe {
                // Each emitted wizard state is mapped with the same networkNameCallback and drawn.
                showNetworks(it.toNetworksProps(appComponent, networkNameCallback))
            }
        }
        // Scanning after subscribing means the state that startScan dispatches is already
        // observed.
        startScan()
    }



    override fun onAcknowledged() {
        if (isAdded) {
            // The isAdded check keeps startActivity from running on a detached fragment.
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
    }


    private fun startScan() {
        activity?.run {
            // Comparing with != true covers both a missing helper and location being off.
            if (connectionHelper?.isLocationEnabled() != true) {
                wizardFlow.dispatch(WizardSetLocationNeeded(true))
            } else {
                // Dispatches an empty network list before the scan starts.
                wizardFlow.dispatch(WizardSetNetworks(listOf(), true))
                WifiConnector.getWifiManager(this).startScan()
            }
        }

    }

    override fun onResult(networkName: String, password: String) {
        activity?.run {
            // The loading state starts before the connect attempt and clears after
            // retryDelaySeconds, whatever the result.
            connectWithDelay()
            val result = WifiConnector.connect(this, networkName, password)
            // A false result from connect shows a warning dialog tagged cannot_connect.
            if (!result) {
                InfoDialog.Factory
                    .newInstance(DialogInitData(
                        title = getString(R.string.General_Alert_Warning),
                        message = getString(R.string.WifiConnection_CantConnect),
                        okButton = getString(R.string.General_Alert_Ok)
                    ))
                    .show(childFragmentManager, "cannot_connect")

            }
        }
    }

    private fun connectWithDelay() {
        context?.run { wizardFlow.dispatch(WizardSetNetworksLoading(true)) }
        doAsync {
            TimeUnit.SECONDS.sleep(retryDelaySeconds)
            uiThread {
                context?.run { wizardFlow.dispatch(WizardSetNetworksLoading(false)) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The checker needs an Activity, so it is built once here and reused by every startScan.
        activity?.run { connectionHelper = LocationSettingsChecker(this) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wizard_networks, null)
    }

    private fun showNetworks(networks: WizardNetworksProps) {
        // The equality check skips rebuilding the adapter when the flow repeats an identical
        // state, for example two equal props in a row.
        if (currentNetworks != networks) {
            requireView().findViewById<FrameLayout>(ViewIds.pbWifiNetworks).setVisible(networks.isLoading)
            // The listener is set again on each redraw. A pull starts a new scan and hides the
            // swipe indicator at once, leaving progress to pbWifiNetworks.
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swrshNetworks).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    startScan()
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.swrshNetworks).isRefreshing = false
                }
            })
            requireView().findViewById<RecyclerView>(ViewIds.lvWifiDevices).layoutManager = LinearLayoutManager(context)
            // A new adapter on each change replaces the whole list rather than updating items.
            requireView().findViewById<RecyclerView>(ViewIds.lvWifiDevices).adapter = NetworkListAdapter(networks.networkItemsProps)
            currentNetworks = networks
        }
    }
}

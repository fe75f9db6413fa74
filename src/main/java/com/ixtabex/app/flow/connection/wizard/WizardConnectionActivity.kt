/*
 * Hosts the connection wizard and picks which page to show from the state held by the wizard
 * store. Two broadcast receivers turn Wi-Fi state changes and scan results into store actions. A
 * store subscription maps each new state to WizardMainProps and shows the matching fragment and
 * step indicators. Receivers and the subscription are set up in onResume and torn down in onPause,
 * so the store is only observed while the Activity is in the foreground.
 */
package com.ixtabex.app.flow.connection.wizard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseVideoActivity
import com.ixtabex.app.flow.connection.ConnectionGuideActivity
import com.ixtabex.app.flow.connection.WifiConnector
import com.ixtabex.app.flow.connection.wizard.state.LocationSettingsChecker
import com.ixtabex.app.flow.connection.wizard.state.WifiConnected
import com.ixtabex.app.flow.connection.wizard.state.WifiDisconnectedState
import com.ixtabex.app.flow.connection.wizard.state.WifiIdleState
import com.ixtabex.app.flow.connection.wizard.state.WizardSetLocationNeeded
import com.ixtabex.app.flow.connection.wizard.state.WizardSetNetworks
import com.ixtabex.app.flow.connection.wizard.state.WizardSetWifiOnOff
import com.ixtabex.app.flow.connection.wizard.state.WizardSetWifiState
import com.ixtabex.app.flow.connection.wizard.state.WizardStateStore
import com.ixtabex.app.flow.connection.wizard.views.CheckedText
import com.ixtabex.app.flow.connection.wizard.views.LocationFragment
import com.ixtabex.app.flow.connection.wizard.views.NetworksFragment
import com.ixtabex.app.flow.connection.wizard.views.WifiFragment
import com.ixtabex.app.util.extensions.wizardFlow
import com.ixtabex.app.util.extensions.startActivity

/**
 * Three-page connection wizard (location, Wi-Fi, networks) driven by a WizardStateStore; the
 * Activity finishes as soon as the base class reports a connection.
 */
class WizardConnectionActivity : BaseVideoActivity() {
    /**
     * Handle returned by subscribe in onResume and invoked in onPause; it is null until the first
     * resume.
     */
    private var stateSubscription: (() -> Unit)? = null
    /**
     * Last props applied to the screen, used to skip updates that change nothing; null before the
     * first state arrives.
     */
    private var currentProps: WizardMainProps? = null
    /**
     * Filled in onCreate, so the receivers see null only if WifiConnector returns none.
     */
    private var wifiManager: WifiManager? = null
    private val locationTag: String = "location"
    private val wifiTag: String = "wifi"
    private val networksTag: String = "networks"
    private val wifiStateFilter = IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
    private val scanResultsFilter = IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)

    /**
     * Reports both whether Wi-Fi is enabled and the network state in each broadcast, so one event
     * can dispatch two actions.
     */
    private val wifiStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val wizardFlow =  getWizardFlow()

            val isWifiOn = this@WizardConnectionActivity.getWifiManager()?.isWifiEnabled ?: false
            wizardFlow.dispatch(WizardSetWifiOnOff(isWifiOn))

            val networkInfo: NetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)
            when (networkInfo.state) {
                // A disconnected network is shown as disconnected; every state other than
                // DISCONNECTED and CONNECTED maps to idle.
                NetworkInfo.State.DISCONNECTED -> wizardFlow.dispatch(WizardSetWifiState(WifiDisconnectedState()))
                // If no WifiInfo can be found in the intent or from WifiManager, nothing is
                // dispatched and the store keeps its previous Wi-Fi state.
                NetworkInfo.State.CONNECTED -> {
                    val wifiInfo = this@WizardConnectionActivity.resolveWifiInfo(intent)
                    wifiInfo?.let { wizardFlow.dispatch(WizardSetWifiState(WifiConnected(it.ssid))) }
                }
                else -> wizardFlow.dispatch(WizardSetWifiState(WifiIdleState()))
            }
        }
    }

    /**
     * Pushes the latest scan results into the store; a SecurityException from reading them is
     * swallowed, leaving the store's network list unchanged.
     */
    private val scanResultsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val wifiManager = this@WizardConnectionActivity.getWifiManager()
                this@WizardConnectionActivity.getWizardFlow()
                        .dispatch(WizardSetNetworks(wifiManager?.scanResults, false))
            }
            catch (e: SecurityException) {}
        }
    }

    override fun getScreenName(): String {
        return "Android_Connection_Wizard"
    }

    private fun resolveWifiInfo(intent: Intent): WifiInfo? {
        return this.getConnectedWifiInfo(intent)
    }

    /**
     * Prefers the WifiInfo carried by the broadcast and falls back to the system WifiManager's
     * current connection only when the extra is missing.
     */
    private fun getConnectedWifiInfo(intent: Intent): WifiInfo? {
        var info: WifiInfo? = intent.getParcelableExtra<WifiInfo>(WifiManager.EXTRA_WIFI_INFO)
        if (info == null) {
            val wifiManager =
                this.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            info = wifiManager?.connectionInfo
        }

        return info
    }

    override fun onConnected() {
        super.onConnected()
        /* When connection is established, just finish the Activity */
        finish()
    }

    /**
     * Overridden empty so a disconnect leaves the wizard open and does not trigger the base class
     * behaviour.
     */
    override fun onDisconnected() {
        //Nothing to do
    }

    /**
     * Only request code 1 is handled here; all other codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        // A null result intent is ignored; otherwise the result is passed on to the fragment
        // stored under the location tag.
        data?.let {
            val fragment = this.supportFragmentManager.findFragmentByTag(this.locationTag) as LocationFragment
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_wizard)
        setTitle(R.string.ConnectionWizard_Title)
        wifiManager = WifiConnector.getWifiManager(this)
        // Seeds the store with whether location settings are off before the first subscription, so
        // the first page shown matches the device state.
        this.getWizardFlow()
                .dispatch(WizardSetLocationNeeded(!LocationSettingsChecker(this).isLocationEnabled()))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_connection_wizard, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == R.id.menuLearnMore) {
            startActivity(ConnectionGuideActivity::class)
            true
        } else { super.onOptionsItemSelected(item) }
    }

    /**
     * Must mirror onResume: unregistering a receiver that was not registered throws
     * IllegalArgumentException, and the subscription handle from the last resume is invoked before
     * the receivers are removed.
     */
    override fun onPause() {
        stateSubscription?.invoke()
        this.unregisterReceiver(this.wifiStateReceiver)
        this.unregisterReceiver(this.scanResultsReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume and removed on every pause, so broadcasts are only handled
        // while the screen is visible.
        this.registerReceiver(this.wifiStateReceiver, wifiStateFilter)
        this.registerReceiver(this.scanResultsReceiver, scanResultsFilter)
        this.stateSubscription = getWizardFlow().subscribe {
            this.updateState(it.toMainProps())
        }
    }

    private fun updateState(state: WizardMainProps) {
        // WizardMainProps is a data class, so this is a field-by-field comparison; the first state
        // always applies because currentProps starts null.
        if (currentProps != state) { applyState(state) }
    }

    private fun applyState(state: WizardMainProps) {
        // Location takes priority over Wi-Fi, and Wi-Fi over networks; for example, with location
        // and Wi-Fi both off, the location page is shown.
        if (state.isLocationNeeded) {
            addFragmentIfAbsent(LocationFragment(), this.locationTag)
        } else if (state.isWifiNeeded) {
            addFragmentIfAbsent(WifiFragment(), this.wifiTag)
        } else {
            addFragmentIfAbsent(NetworksFragment(), this.networksTag)
        }

        // The step indicators are refreshed on every applied state, even when the visible fragment
        // stays the same.
        findViewById<CheckedText>(R.id.ctvLocation).setState(state.locationPageState)
        findViewById<CheckedText>(R.id.ctvWifi).setState(state.wifiPageState)
        findViewById<CheckedText>(R.id.ctvNetworks).setState(state.networksPageState)
        currentProps = state
    }

    /**
     * The tag check keeps a page from being recreated on each state emission, and replace keeps
     * only one wizard page in the container at a time.
     */
    private fun addFragmentIfAbsent(fragment: Fragment, tag: String) {
        if (this.supportFragmentManager.findFragmentByTag(tag) == null) {
            val transaction = this.supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            transaction.replace(R.id.wizardContainer, fragment, tag)
            transaction.commit()
        }
    }

    private fun getWizardFlow(): WizardStateStore {
        return wizardFlow
    }

    private fun getWifiManager(): WifiManager? {
        return this.wifiManager
    }
}

/*
 * Tracks whether a device can be reached over Wi-Fi and reports each ConnectionState change to one
 * StateListener. Wi-Fi broadcasts and checkConnectionNow start a ConnectionDetector. Its callbacks
 * either build a Device and set CONNECTED, or set DISCONNECTED, and a NetworkClient dispose
 * callback leads to the same failure path. The state setter saves the held device to
 * DevicesHistory, resets it, drops it and posts the notification through a Handler. Demo mode is
 * kept in private preferences and puts a StubDevice in place of the Wi-Fi path.
 */
package com.ixtabex.app.connection

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler
import com.ixtabex.app.BuildFlags
import com.ixtabex.app.fake.device.StubDevice
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.network.RegularDevice
import com.ixtabex.app.flow.device.history.DevicesHistory
import com.ixtabex.app.util.AppLogger

class ConnectorService(private val context: Context, private val listener: StateListener) : ConnectionDetector.DetectionListener, NetworkClient.DisposeListener {

    /**
     * It is built with no Looper argument, so it posts to the thread that constructs the service.
     * Listener calls and dispose handling run on that thread.
     */
    private val handler = Handler()

    private var connection: ConnectionDetector? = null

    var device: Device? = null
        private set

    var state: ConnectionState = ConnectionState.UNKNOWN
        /**
         * The setter runs only on a real change. Moving to any state other than CONNECTED saves
         * the held device to history, resets it and clears the field. So device is non-null only
         * while connected, or just before CONNECTED is set.
         */
        private set(value) {
            if (field != value) {
                LOG.error("new state = $value")
                field = value

                if (value != ConnectionState.CONNECTED) {
                    device?.run {
                        DevicesHistory.getInstance(context).update(this)
                        reset()
                    }
                    device = null
                }
                LOG.error("Posting new state: $value")
                // The listener hears the change later, through the handler queue, not inside this
                // setter.
                handler.post(StateNotifier(value))
            }
        }

    init {
        AppLogger.YKN_CNCT.debug("Init of ConnectorService")
        // The receiver is registered even in demo mode, but its onReceive checks the preference
        // and ignores broadcasts while demo mode is on.
        registerWifiReceiver()
        if (isDemoModeEnabled()) {
            onDeviceConnected(StubDevice(context))
        } else {
            checkConnectionNow()
        }
    }

    fun isDemoModeEnabled(): Boolean {
        return DemoModePrefs.isDemoModeEnabled(context)
    }


    private fun registerWifiReceiver() {
        AppLogger.YKN_CNCT.debug("Registering WiFi state change receiver")
        val receiver = WifiStateReceiver()
        var filter = IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        context.registerReceiver(receiver, filter)
    }

    fun checkConnectionNow() {
        AppLogger.YKN_CNCT.debug("checkConnectionRightNow called")
        // With Wi-Fi off no detector starts and the state goes straight to DISCONNECTED. With
        // Wi-Fi on, the result arrives later through the DetectionListener callbacks.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (wifiManager.isWifiEnabled) {
            val connectionInfo = wifiManager.connectionInfo
            val detector = WifiDetector(context, connectionInfo)
            setConnection(detector)
            return
        }
        state = ConnectionState.DISCONNECTED
    }

    // Replaces the running detector; a null detector is ignored
    private fun setConnection(newConnection: ConnectionDetector?) {
        newConnection?.run {
            // The old detector is cancelled before the new one is stored, so only the latest
            // detection reports back here.
            disconnectConnection()
            connection = this
            startDetection(this@ConnectorService)
        }
    }

    private fun disconnectConnection() {
        connection?.run {
            cancel()
        }
        connection = null
    }

    override fun onDetectionFailed() {
        // The state is set first, which resets and drops the device; then the detector is
        // cancelled and forgotten.
        state = ConnectionState.DISCONNECTED
        disconnectConnection()
    }

    override fun close() {
        // A client fails on its own thread; the state changes on the thread the service runs on.
        handler.post { onDetectionFailed() }
    }

    override fun onDeviceDetected(builder: RegularDevice.RegularDeviceBuilder) {
        // Registering this service lets the client's disposal reach close() and end the
        // connection.
        NetworkClient.registerListener(builder.client, this)
        val device = builder.build(context)
        onDeviceConnected(device)
    }

    private fun onDeviceConnected(device: Device) {
        // A device still held (the Wi-Fi was reported again while connected) is saved and reset
        // before it is replaced, so its client closes and cannot dispose the new device later. The
        // state stays CONNECTED, so no listener sees a disconnect; CONNECTED is posted again so
        // listeners move to the new device.
        val previous = this.device?.takeIf { it !== device }?.apply {
            DevicesHistory.getInstance(context).update(this)
            reset()
        }
        this.device = device
        DevicesHistory.getInstance(context).update(device)
        state = ConnectionState.CONNECTED
        if (previous != null) handler.post(StateNotifier(ConnectionState.CONNECTED))
    }

    fun setDemoMode(enabled: Boolean) {
        if (enabled) {
            // Ending the current connection first means the stub replaces a DISCONNECTED state, so
            // listeners see a fresh CONNECTED.
            onDetectionFailed()
            onDeviceConnected(StubDevice(context))
        } else {
            if (BuildFlags.isTraceEnabled) {
                // With tracing on, this needs a held device; device!! throws if there is none.
                DevicesHistory.getInstance(context).markToDelete(device!!)
            }
            onDetectionFailed()
            // DISCONNECTED is already set, so moving to UNKNOWN makes a later DISCONNECTED from
            // checkConnectionNow count as a change, which then gets posted.
            state = ConnectionState.UNKNOWN
            checkConnectionNow()
        }

        // The preference is written last, so isDemoModeEnabled still returns the old value during
        // the calls above.
        DemoModePrefs.setDemoModeEnabled(context, enabled)
    }


    private inner class WifiStateReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            LOG.error("stateCheckReceiver with action = " + intent.action)

            if (!isDemoModeEnabled()) {
                // The constant is the subject, so this branch matches when intent.action equals
                // it. Any other action gives null, which setConnection ignores, so the running
                // detector stays in place.
                val detector = when (WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                    intent.action -> {
                        val wifiInfo = getWifiInfo(intent)
                        wifiInfo?.run {
                            WifiDetector(context,wifiInfo)
                        }
                    }
                    else -> null
                }
                setConnection(detector)
            }
        }

        // Falls back to the WifiManager when the broadcast carries no WifiInfo
        private fun getWifiInfo(intent: Intent): WifiInfo? {
            val info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO) as WifiInfo?

            if (info != null) {
                return info
            }
            val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            return manager?.run {
                connectionInfo
            }
        }
    }

    /**
     * It carries the state it was created with. So each posted change reaches the listener in
     * order, even if state moves on before the runnable runs.
     */
    private inner class StateNotifier(private val state: ConnectionState) : Runnable {

        override fun run() {
            listener.onStateChanged(state)
        }
    }




    enum class ConnectionState {
        CONNECTED, DISCONNECTED, UNKNOWN,
        NEED_LOCATION
    }

    interface StateListener {

        fun onStateChanged(state: ConnectionState)
    }

    /**
     * Demo mode is stored in its own private preferences file and stays off until it is set.
     */
    private object DemoModePrefs {

        private fun getPrefs(context: Context): SharedPreferences {
            return context.getSharedPreferences("demo_mode.prefs", Context.MODE_PRIVATE)
        }

        fun isDemoModeEnabled(context: Context) : Boolean {
            return getPrefs(context).getBoolean("demo_mode_enabled", false)
        }

        fun setDemoModeEnabled(context: Context, enabled: Boolean) {
            getPrefs(context).edit().putBoolean("demo_mode_enabled", enabled).apply()
        }
    }

    companion object {
        @JvmField
        val LOG: AppLogger = AppLogger("ConnectorService")
    }
}

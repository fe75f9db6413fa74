package com.ixtabex.app.flow.device.manager

import android.content.Context
import com.ixtabex.app.connection.ConnectorService
import com.ixtabex.app.flow.connection.WifiConnector
import com.ixtabex.app.flow.device.api2.Device

/**
 * Here define all methods to interact device
 */
class DeviceManagerImpl(private val context: Context) : DeviceManager, ConnectorService.StateListener {


    /**
     * ALL STATE COME FROM CONNECTOR SERVICE
     * THIS MANAGER IS THE MEDIATOR
     */
    private val connection = ConnectorService(context, this)
    /**
     * A set, so adding the same listener twice still gives one callback per state change.
     */
    private val listeners = hashSetOf<ConnectorService.StateListener>()

    //////////////////////////
    //PUBLICS SECTION

    override fun isActive() = connection.isDemoModeEnabled()

    override fun removeListener(listener: ConnectorService.StateListener) {
        listeners.remove(listener)
    }

    override fun setConnectionEnabled(enabled: Boolean) {
        connection.setDemoMode(enabled)
    }

    override fun reconnect() {
        connection.checkConnectionNow()
    }

    override fun getDevice(): Device? {
        return connection.device
    }

    override fun isConnected(): Boolean {
        return connection.state == ConnectorService.ConnectionState.CONNECTED
    }

    /**
     * With demo mode on, this switches it off. Otherwise it drops the Wi-Fi network through
     * WifiConnector instead of enabling demo mode here.
     */
    override fun toggle() {
        if (isActive()) {
            setConnectionEnabled(false)
        } else {
            WifiConnector.disconnectNetwork(context)
        }
    }

    /**
     * Add listener and provide connection state immediately
     * the only way we can interact with the device is the listener
     * @see StateListener.onStateChanged
     */
    override fun addListener(listener: ConnectorService.StateListener) {
        listeners.add(listener)
        // The new listener gets the current state at once, so it does not wait for the next
        // change.
        listener.onStateChanged(connection.state)
    }
    //PUBLICS SECTION
    //////////////////////////


    override fun onStateChanged(state: ConnectorService.ConnectionState) {
        // The set is iterated directly, so listeners must not add or remove listeners from inside
        // this callback.
        listeners.forEach { it.onStateChanged(state) }
    }
}

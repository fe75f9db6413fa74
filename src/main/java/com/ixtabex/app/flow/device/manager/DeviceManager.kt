package com.ixtabex.app.flow.device.manager

import com.ixtabex.app.connection.ConnectorService
import com.ixtabex.app.flow.device.api2.Device

/**
 * Mediator contract for device connection state. Callers observe state through
 * ConnectorService.StateListener rather than by polling.
 */
interface DeviceManager {

    /**
     * Add state listener
     * @param listener instance of [ConnectorService.StateListener]
     */
    fun addListener(listener: ConnectorService.StateListener)

    /**
     * Remove state listener
     * @param listener instance of [ConnectorService.StateListener]
     */
    fun removeListener(listener: ConnectorService.StateListener)

    /**
     * Force device reconnection
     */
    fun reconnect()

    /**
     * Activate demo mode
     */
    fun setConnectionEnabled(enabled: Boolean)

    /**
     * Return device instance
     */
    fun getDevice(): Device?

    /**
     * Is device connected
     */
    fun isConnected(): Boolean


    /**
     * Is demo mode
     */
    fun isActive(): Boolean

    /**
     * Switch to demo mode
     */
    fun toggle()
}

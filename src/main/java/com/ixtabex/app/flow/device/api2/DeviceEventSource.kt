/*
 * Registry of DeviceEventListener objects; in CleanerImpl, clearListeners also ends the
 * subscription.
 */
package com.ixtabex.app.flow.device.api2

interface DeviceEventSource {
    fun clearListeners()
    fun addListener(listener: DeviceEventListener)
    fun removeListener(listener: DeviceEventListener)
}

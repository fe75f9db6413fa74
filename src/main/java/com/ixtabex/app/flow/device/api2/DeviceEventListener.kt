/*
 * Receives each DeviceEvent; CleanerImpl calls it on the main thread.
 */
package com.ixtabex.app.flow.device.api2

interface DeviceEventListener {
    fun onEvent(event: DeviceEvent)
}

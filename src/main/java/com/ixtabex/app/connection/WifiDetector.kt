/*
 * Strips quotes from the current Wi-Fi name and checks it with the app component's matches. On a
 * match, a background DeviceLookupTask asks detectDevice for the device at the gateway address.
 * Otherwise the failure goes to the listener.
 */
package com.ixtabex.app.connection

import android.content.Context
import android.net.wifi.WifiInfo
import com.ixtabex.app.flow.device.api2.network.RegularDevice
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.extensions.appComponent

class WifiDetector(private val context: Context, wifiInfo: WifiInfo) : ConnectionDetector(context) {

    private var wifiInfo: WifiInfo? = wifiInfo

    override fun runDetection() {
        // Android may report the name wrapped in double quotes, and every quote is removed before
        // matching.
        val networkName = wifiInfo?.ssid?.replace(Regex("\""), "")
        if (networkName != null && context.appComponent.matches(networkName)) {
            AppLogger.YKN_CNCT.debug("WifiDetector - actual device getting for $networkName")
            executeTask(DeviceLookupTask(), networkName)
        } else {
            AppLogger.YKN_CNCT.debug("WifiDetector - not valid network name $networkName")
            ConnectorService.LOG.error("not valid AP name")
            // When no listener is set, the failure is only logged.
            listener?.onDetectionFailed()
        }
    }

    /**
     * The device is always looked up at this gateway address, whatever the network name; the
     * system property ixtabex.device.host overrides it.
     */
    private val defaultGateway = System.getProperty("ixtabex.device.host", "192.168.1.1")

    private inner class DeviceLookupTask : DetectionTask() {
        override fun doInBackground(vararg params: Void?): RegularDevice.RegularDeviceBuilder? {
            return detectDevice(defaultGateway)
        }
    }
}

package com.ixtabex.app.flow.device.manager

import android.content.Context
import android.content.SharedPreferences
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager

/**
 * Keeps the last device SSID and a reconnect timestamp in a private SharedPreferences file. Both
 * survive process restarts and throttle reconnect attempts.
 */
class WifiReconnector(private val context: Context) {

    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(Constants.PREF_STORAGE_KEY, Context.MODE_PRIVATE)


    /**
     * Check if reconnect required
     * @return true if 5 minutes passed from last reconnection
     */
    fun isReconnectDue(): Boolean {
        val threshold = Constants.REQUIRED_PERIOD
        val lastTimestamp = prefs.getLong(Constants.KEY_TIMESTAMP, 0)
        // With no stored timestamp the default 0 makes this true at once. If the clock moves
        // backwards the difference is negative, so this stays false until 300000 ms past the
        // stored value.
        return System.currentTimeMillis() - lastTimestamp >= threshold
    }

    /**
     * Remember current timestamp
     */
    fun markTimestamp() {
        prefs.edit().putLong(Constants.KEY_TIMESTAMP, System.currentTimeMillis()).apply()
    }

    /**
     * Remember raw SSID
     */
    fun saveLastConnection() {
        val raw = getConnectedSsid()
        // Writes only while connected. When disconnected, the previously saved SSID is kept.
        if (raw != null) {
            prefs.edit().putString(Constants.KEY_LAST_CONNECTION, raw).apply()
        }
    }

    /**
     * @return raw ssid device connected to
     */
    fun getLastConnection() = prefs.getString(Constants.KEY_LAST_CONNECTION, null)

    /**
     * Try to find and reconnect to previous connection via stored raw SSID name
     */
    fun reconnectTo(storedDeviceName: String, reset:Boolean  = false): Boolean {
        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Returns false when the platform gives no list, for example while Wi-Fi is off.
        val configurationList = wm.configuredNetworks ?: return false
        var result = false

        for (conf in configurationList) {
            // Exact match against the SSID saved by saveLastConnection, including any surrounding
            // quotes the platform adds.
            if (conf.SSID?.equals(storedDeviceName) != true) continue

            // reset drops the current association before switching.
            if(reset) wm.disconnect()
            // true disables the other configured networks so the device does not fall back to
            // them.
            wm.enableNetwork(conf.networkId, true)
            wm.reconnect()
            result = true
            break
        }

        return result
    }

    /**
     * Return raw SSID of current Wi-Fi network
     * or null if there is no active connections
     */
    private fun getConnectedSsid(): String? {
        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wm.isWifiEnabled) return null

        val info = wm.connectionInfo ?: return null
        val state = WifiInfo.getDetailedStateOf(info.supplicantState)
        // OBTAINING_IPADDR counts as connected, so the SSID is captured before the address is
        // assigned.
        if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            return info.ssid
        }

        return null
    }

    companion object {

        private object Constants {

            /**
             * Last device connection SSID name
             */
            const val KEY_LAST_CONNECTION = "key_last_connection"

            /**
             * Last update timestamp
             */
            const val KEY_TIMESTAMP = "key_timestamp"
            const val PREF_STORAGE_KEY = "reconnect_storage.prefs"

            /**
             * 5 minutes in millis
             */
            const val REQUIRED_PERIOD = 300000L
        }
    }

}

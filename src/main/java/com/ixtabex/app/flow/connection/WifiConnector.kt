/*
 * Joins, re-enables or drops Wi-Fi networks through the system WifiManager taken from the
 * application context. connect looks up a saved configuration for the SSID and either updates it
 * or adds a new one. It then disconnects, enables that network with the others disabled, and asks
 * the system to reconnect. SSIDs and keys are wrapped in double quotes by quoteSsid, and saved
 * SSIDs are compared in that quoted form.
 */
package com.ixtabex.app.flow.connection

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.ixtabex.app.util.AppLogger

object WifiConnector {

    /**
     * Disables the current network id so the system does not rejoin it, then drops the link.
     */
    fun disconnectNetwork(context: Context) {
        getWifiManager(context).apply {
            val connectionInfo = connectionInfo

            disableNetwork(connectionInfo.networkId)
            disconnect()

        }
    }

    /**
     * Re-enables the saved network matching the quoted name, with attemptConnect true so other
     * networks are disabled. A null context or no match does nothing.
     */
    fun reconnectSaved(context: Context?, wifiName: String) {
        context?.let {
            getWifiManager(it)
                .apply {
                    configuredNetworks?.find { it.SSID == quoteSsid(wifiName) }?.let {
                        enableNetwork(it.networkId, true)
                    }
                }
        }
    }


    @JvmStatic
    fun connect(context: Context, result: String, password: String): Boolean {
        var reconnected = false
        getWifiManager(context).apply {
            val foundSavedConfig = findConfiguration(this, result).apply {
                AppLogger.YKN.error("alreadySaved = ${this?.toString() ?: "null"}")
            }

            // A 5-character password such as abcde is treated as a WEP key; any other length goes
            // into preSharedKey.
            val configuration = when {
                password.length == 5 -> createWepConfiguration(result, password)
                else -> createOpenConfiguration(result, password)
            }

            // A saved match only gets its first WEP key replaced and updated; a new configuration
            // is added only when none was found. Either call returns -1 on failure, which skips
            // connecting and makes connect return false.
            val networkId = foundSavedConfig?.let {
                setWepKey(it, password)
                updateNetwork(it)
            } ?: addNetwork(configuration)
            if (networkId != -1) {
                AppLogger.YKN.error("Configuration = ${configuration.toString()}")
                AppLogger.YKN.error("networkId = ${networkId}")
                AppLogger.YKN.error("disconnect " + disconnect())
                enableNetwork(networkId, true)
                // The result says whether the reconnect request was accepted, not whether the
                // network was joined.
                reconnected = reconnect()
            }
        }
        return reconnected
    }

    @JvmStatic
    fun getWifiManager(context: Context): WifiManager {
        return context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    // Returns the saved configuration for the SSID; a saved one with a pre-shared key is removed instead
    private fun findConfiguration(wifiManager: WifiManager, SSID: String): WifiConfiguration? {
        val found = wifiManager.configuredNetworks?.find { quoteSsid(SSID) == it.SSID } ?: return null
        // A saved entry with a key is deleted, so connect then adds a fresh configuration.
        if (found.preSharedKey != null) {
            wifiManager.removeNetwork(found.networkId)
            return null
        }
        return found
    }


    private fun createOpenConfiguration(ssid: String, password: String): WifiConfiguration {
        return WifiConfiguration().apply {
            SSID = quoteSsid(ssid)
            preSharedKey = quoteSsid(password)
        }
    }

    private fun setWepKey(conf: WifiConfiguration, wepKey: String) {
        //password of wep network should be surrounded with quotes
        conf.wepKeys[0] = quoteSsid(wepKey)
    }

    private fun createWepConfiguration(ssid: String, wepKey: String): WifiConfiguration {
        return WifiConfiguration().apply {
            SSID = quoteSsid(ssid)
            setWepKey(this, wepKey)
            wepTxKeyIndex = 0
            status = WifiConfiguration.Status.ENABLED
            allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE] = true
            //IEEE802.11 protocols (absence of this option means that any protocol can be used)
            allowedProtocols[WifiConfiguration.Protocol.RSN] = true  // WPA2
            allowedProtocols[WifiConfiguration.Protocol.WPA] = true
            //IEEE 802.11 authentication algorithms (WEP)
            allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.OPEN] = true
            allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.SHARED] = true
            //Pairwise ciphers
            allowedPairwiseCiphers[WifiConfiguration.PairwiseCipher.CCMP] = true //WPA2 only
            allowedPairwiseCiphers[WifiConfiguration.PairwiseCipher.TKIP] = true
            //Group ciphers (absence means that any algorithm of WEP/TKIP can be used)
            allowedGroupCiphers[WifiConfiguration.GroupCipher.WEP40] = true
            allowedGroupCiphers[WifiConfiguration.GroupCipher.WEP104] = true
        }
    }

    /**
     * Wraps the value in double quotes, so Cam becomes "Cam".
     */
    private fun quoteSsid(ssid: String): String = """"$ssid""""
}

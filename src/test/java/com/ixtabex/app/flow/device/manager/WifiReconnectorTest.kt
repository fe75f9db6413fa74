/*
 * Checks WifiReconnector against Robolectric's WifiManager shadow: its reconnect throttle kept in
 * shared preferences, the last network it saves, and which networks it rejoins. Rewriting the
 * stored timestamp 300,000 ms (five minutes) back makes a reconnect due again. Saving while the
 * connection info is empty keeps the earlier network. reconnectTo succeeds only for a configured
 * SSID and enables that network.
 */
package com.ixtabex.app.flow.device.manager

import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class WifiReconnectorTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val wifi get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    @Test
    fun theLastDeviceNetworkIsKeptAndRejoinedAtMostEveryFiveMinutes() {
        val reconnector = WifiReconnector(app)
        // With no mark stored yet, a reconnect is due.
        assertTrue(reconnector.isReconnectDue())
        reconnector.markTimestamp()
        assertFalse(reconnector.isReconnectDue())
        // a mark five minutes old
        val prefs = app.getSharedPreferences("reconnect_storage.prefs", Context.MODE_PRIVATE)
        // commit() writes synchronously, so the next check already sees the older mark.
        prefs.edit().putLong("key_timestamp", System.currentTimeMillis() - 300_000).commit()
        assertTrue(reconnector.isReconnectDue())

        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also {
            // The SSID keeps the quotes WifiInfo reports, and the saved value is used as-is as the
            // configured SSID below.
            shadowOf(it).setSSID("\"Signal 26391\"")
            shadowOf(it).setSupplicantState(SupplicantState.COMPLETED)
        })
        reconnector.saveLastConnection()
        val saved = reconnector.getLastConnection()!!
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance())
        reconnector.saveLastConnection()
        assertEquals(saved, reconnector.getLastConnection())

        // Only the saved network is configured, so the unknown HomeNet is refused.
        val id = wifi.addNetwork(WifiConfiguration().apply { SSID = saved })
        assertFalse(reconnector.reconnectTo("\"HomeNet\""))
        assertTrue(reconnector.reconnectTo(saved))
        assertEquals(id, shadowOf(wifi).lastEnabledNetwork.first)
    }
}

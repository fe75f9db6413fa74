/*
 * Calls WifiConnector directly against Robolectric's WifiManager and reads each saved
 * configuration back by its quoted SSID. It checks how the key's length picks the security type,
 * that connecting again replaces an entry, and that a saved entry can be enabled again.
 */
package com.ixtabex.app.flow.connection

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** How the wizard's pick of a network becomes a saved Wi-Fi configuration (Robolectric's WifiManager). */
@RunWith(RobolectricTestRunner::class)
class WifiConnectorTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val wifi get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * single() also asserts the SSID is saved just once, so a duplicate entry fails the test.
     */
    private fun saved(ssid: String) = wifi.configuredNetworks.single { it.SSID == "\"$ssid\"" }

    @Test
    fun aFiveCharacterKeyIsWepAndAnyOtherAPreSharedKey() {
        // A five-character key is stored quoted as WEP key 0, with no PSK and key management NONE,
        // and is enabled. A six-character key goes to preSharedKey instead.
        assertTrue(WifiConnector.connect(app, "Signal 1", "12345"))
        val wep = saved("Signal 1")
        assertEquals("\"12345\"", wep.wepKeys[0])
        assertNull(wep.preSharedKey)
        assertTrue(wep.allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE])
        assertEquals(wep.networkId, shadowOf(wifi).lastEnabledNetwork.first)

        WifiConnector.connect(app, "Signal 2", "123456")
        assertEquals("\"123456\"", saved("Signal 2").preSharedKey)
    }

    @Test
    fun aSavedPreSharedKeyEntryIsReplacedAndASavedOneIsReenabledOnPick() {
        WifiConnector.connect(app, "Signal 1", "old-key-1")
        // The second key replaces the first instead of adding a second entry.
        WifiConnector.connect(app, "Signal 1", "new-key-2")
        assertEquals("\"new-key-2\"", saved("Signal 1").preSharedKey)

        WifiConnector.connect(app, "Other", "abcdefgh")
        // After another network was enabled, reconnectSaved enables the saved one again by its
        // networkId, without a password.
        WifiConnector.reconnectSaved(app, "Signal 1")
        assertEquals(saved("Signal 1").networkId, shadowOf(wifi).lastEnabledNetwork.first)
    }
}

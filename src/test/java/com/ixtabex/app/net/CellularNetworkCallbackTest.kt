/*
 * Drives the app's cellular connection manager by hand against Robolectric's ConnectivityManager
 * shadow: connect registers it as a network callback, onAvailable binds the process to the
 * network, and onLost or disconnect unbinds it, with onLost also removing the callback.
 */
package com.ixtabex.app.net

import android.content.Context
import android.net.ConnectivityManager
import com.ixtabex.app.YukonApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class CellularNetworkCallbackTest {
    @Test
    fun streamingBindsTheAppToCellularUntilTheNetworkIsLostOrReleased() {
        val app = RuntimeEnvironment.getApplication() as YukonApp
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val cellular = app.getCellularConnectionManager()
        // A network with id 7; the callbacks below are called directly, not by the system.
        val network = ShadowNetwork.newInstance(7)

        cellular.connect()
        assertTrue(cellular in shadowOf(cm).networkCallbacks)
        cellular.onAvailable(network)
        assertTrue(cellular.bound)
        assertEquals(network, cm.boundNetworkForProcess)
        cellular.onLost(network)
        assertFalse(cellular.bound)
        assertNull(cm.boundNetworkForProcess)
        assertFalse(cellular in shadowOf(cm).networkCallbacks)

        cellular.connect()
        cellular.onAvailable(network)
        cellular.disconnect()
        assertFalse(cellular.bound)
        assertNull(cm.boundNetworkForProcess)
        // A second disconnect on an unbound manager must return without throwing.
        cellular.disconnect()
    }
}

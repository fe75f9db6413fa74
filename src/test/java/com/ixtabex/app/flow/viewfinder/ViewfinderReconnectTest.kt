/*
 * Checks what the viewfinder does when its device drops off the network. Both tests close the
 * rule's device server, leave its wifi and poll until the reconnect dialog shows. One presses back
 * on the dialog and expects home to report the lost connection; the other brings a new server up
 * and expects a fresh player without any input. Name-ascending order runs aLostDeviceComingBack…
 * before aLostDeviceIsSought…, since C sorts before I.
 */
package com.ixtabex.app.flow.viewfinder

import android.app.Dialog
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import com.ixtabex.app.AppStart
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.stub.device.DeviceServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress

/**
 * The viewfinder loses its device and seeks it again. The search runs on after the user gives up (until
 * its next 5 s turn), so that test runs last in its own class.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ViewfinderReconnectTest {
    @get:Rule val device = ConnectedDevice()
    private val app get() = RuntimeEnvironment.getApplication()
    private val wifi get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    @Before
    fun phone() = preparePhone()

    private fun openViewfinder() = openLinkedViewfinder(device)

    private fun player(fragment: ViewfinderFragment): Any? =
            BasePreviewFragment::class.java.getDeclaredField("player").apply { isAccessible = true }.get(fragment)

    /**
     * Only a showing dialog whose texts include the reconnect message counts, so waiting for null
     * also passes once that dialog has closed.
     */
    private fun reconnectDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf {
        it.isShowing && AppStart.shownTexts(it.window!!.decorView).contains("Reconnecting to the device…")
    }

    @Test
    fun aLostDeviceIsSoughtUntilTheUserGivesUpThenHomeTellsTheConnectionIsLost() {
        val (host, fragment) = openViewfinder()
        // The phone keeps the device's network among its saved ones, under the name it reports.
        val saved = wifi.addNetwork(WifiConfiguration().apply { SSID = wifi.connectionInfo.ssid })
        device.server.close()
        device.joinWifi(null)
        ConnectedDevice.waitFor { reconnectDialog() != null }
        // While the dialog shows, the fragment holds no player.
        assertEquals(null, player(fragment))
        // The viewfinder asks the phone to rejoin the device's network.
        ConnectedDevice.waitFor { shadowOf(wifi).lastEnabledNetwork?.first == saved }

        reconnectDialog()!!.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Back on the dialog only queues a start of MainActivity; the test builds that activity
        // from the intent to see the dialog it shows.
        val home = shadowOf(host).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, home).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = AppStart.shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(shown.toString(), shown.contains("The connection to the device is lost."))
    }

    @Test
    fun aLostDeviceComingBackIsPlayedAgainByItself() {
        val (_, fragment) = openViewfinder()
        val before = player(fragment)
        device.server.close()
        device.joinWifi(null)
        ConnectedDevice.waitFor { reconnectDialog() != null }

        device.server = DeviceServer.start(InetAddress.getLoopbackAddress())
        device.joinWifi(ConnectedDevice.SSID)
        ConnectedDevice.waitFor { reconnectDialog() == null && player(fragment) != null }
        // The player that comes back is a new instance, not the one from before the loss.
        assertNotSame(before, player(fragment))
    }
}

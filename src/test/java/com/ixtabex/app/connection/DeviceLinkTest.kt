/*
 * Exercises the connection to a simulated device through the ConnectedDevice rule, which exposes
 * the device server, the Wi-Fi network the phone reports and the connection manager. The tests
 * watch the home screen's alert view and shown texts. State changes arrive asynchronously, so each
 * check that follows connecting, losing Wi-Fi or a click is wrapped in waitFor. The @Before step
 * gives the phone a fixed Android ID and an accepted privacy policy before any activity is built.
 * The history test runs the deletion service by hand from the intent the app started.
 */
package com.ixtabex.app.connection

import android.os.Looper
import android.provider.Settings
import android.view.View
import com.ixtabex.app.AppStart
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.device.api2.DeviceFileSystem
import com.ixtabex.app.flow.device.api2.model.SoftVersion
import com.ixtabex.app.flow.device.history.DeviceDeletionService
import com.ixtabex.app.flow.device.history.DevicesHistory
import com.ixtabex.app.flow.files2.content.LocalFileStore
import com.ixtabex.app.flow.firmwares.statuses.UpdateDownloadedStatus
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.app.util.extensions.appComponent
import com.ixtabex.stub.device.DeviceServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.Socket

/** The device link as the home screen shows it: connect, owner/guest, loss, demo mode, history. */
@RunWith(RobolectricTestRunner::class)
class DeviceLinkTest {
    @get:Rule val device = ConnectedDevice()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun phone() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs the work posted during those steps.
     */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden.
     */
    private fun MainActivity.alertShown() = findViewById<View>(ViewIds.connectionAlert).visibility == View.VISIBLE

    private fun MainActivity.texts() = AppStart.shownTexts(window.decorView)

    @Test
    fun theHomeScreenShowsTheConnectedDeviceThenTheAlertWhenItIsLost() {
        val main = home()
        assertTrue(main.alertShown())
        device.connect()
        waitFor { !main.alertShown() }
        assertTrue(main.texts().contains("Model 26391"))
        // The first phone to connect is not marked as a guest.
        assertFalse(main.texts().any { it.contains(main.getString(R.string.Main_GuestMode)) })

        device.server.powerOff()
        // Once the device is powered off and joinWifi is given null, the link is lost and the home
        // screen shows the demo-mode text.
        device.joinWifi(null)
        waitFor { main.alertShown() }
        assertFalse(device.manager.isConnected())
        assertTrue(main.texts().contains(main.getString(R.string.Main_DemoMode)))
    }

    @Test
    fun aLinkThatFailsOnAWorkerThreadIsReportedLostOnTheMainThread() {
        val fs = device.connect().fileSystem
        val folder = fs.listFolders().single()
        val clip = fs.listFiles(folder).first()
        device.server.close()
        // join() waits for the worker, so the download attempt has ended before the manager is
        // checked.
        Thread { fs.download(clip, folder, DeviceFileSystem.StreamConsumer { true }, DeviceFileSystem.CancelCheck { false }) }
                .apply { start(); join() }
        // nothing changes until the main looper runs
        assertTrue(device.manager.isConnected())
        waitFor { !device.manager.isConnected() }
    }

    @Test
    fun onlyAnAcceptedNetworkWithAnAnsweringDeviceConnects() {
        device.connect()
        device.joinWifi("HomeNet")
        waitFor { !device.manager.isConnected() }
        device.connect()
        device.server.close()
        device.joinWifi(ConnectedDevice.SSID)
        waitFor { !device.manager.isConnected() }
        // A device whose server is closed is not connected, even when the phone is on the device's
        // own network.
        assertEquals(null, device.manager.getDevice())
    }

    @Test
    fun theDeviceWifiReportedAgainKeepsOneOwnerLinkWithoutADisconnect() {
        val main = home()
        val first = device.connect()
        waitFor { main.texts().contains("Model 26391") }
        // Collects every state reported after the device network is joined again, to show that
        // DISCONNECTED never appears.
        val states = mutableListOf<ConnectorService.ConnectionState>()
        val listener = object : ConnectorService.StateListener {
            override fun onStateChanged(state: ConnectorService.ConnectionState) { states += state }
        }
        device.manager.addListener(listener)
        device.joinWifi(ConnectedDevice.SSID)
        // The identity check waits for a new link object rather than the first one.
        waitFor { device.manager.getDevice().let { it != null && it !== first } }
        // the first link is closed: the phone holds one session on the device, as its owner
        waitFor { device.server.sessionCount() == 1 }
        waitFor { main.texts().contains("Model 26391") }
        // Removed before the assertions, so no later state is added to the list.
        device.manager.removeListener(listener)
        assertFalse(states.contains(ConnectorService.ConnectionState.DISCONNECTED))
        assertFalse(main.alertShown())
    }

    @Test
    fun aPhoneThatJoinsAfterAnotherIsShownInGuestMode() {
        // A raw socket on the command port connects before the app does. It sends one command and
        // reads two reply lines so the server has handled it, and use keeps it open until the test
        // body ends.
        Socket("127.0.0.1", DeviceServer.COMMAND_PORT).use { first ->
            first.getOutputStream().write("setStatusPort?newValue=9\r\n".toByteArray())
            first.getInputStream().bufferedReader().run { readLine(); readLine() }
            val main = home()
            device.connect()
            waitFor { !main.alertShown() }
            assertTrue(main.texts().any { it.startsWith("Model 26391") && it.endsWith(main.getString(R.string.Main_GuestMode)) })
        }
    }

    @Test
    fun theDemoButtonShowsTheDemoDeviceAndLeavingDemoModeShowsTheAlertAgain() {
        val main = home()
        main.findViewById<View>(R.id.doDemoMode).performClick()
        waitFor { !main.alertShown() }
        assertTrue(device.manager.isActive())
        assertTrue(main.texts().contains(app.appComponent.findDevice("100500")!!.deviceName))

        // Disconnect ends demo mode: the manager is then neither active nor connected.
        main.findViewById<View>(R.id.doDisconnect).performClick()
        waitFor { main.alertShown() }
        assertFalse(device.manager.isActive())
        assertFalse(device.manager.isConnected())
    }

    @Test
    fun connectedDevicesAreKeptInHistoryAndDeletingOneRemovesItsFiles() {
        device.connect()
        device.manager.setConnectionEnabled(true)
        waitFor { device.manager.getDevice()?.sku == "100500" }
        val history = DevicesHistory.getInstance(app)
        assertEquals(listOf("100500", DeviceServer.SKU), history.getAll().map { it.sku })
        val item = history.getAll()[1]
        assertEquals(DeviceServer.SERIAL, item.serialNumber)
        history.onDeviceUpdated(item, UpdateDownloadedStatus(SoftVersion.parse("3.3.0"), 1))
        assertEquals(listOf("100500", DeviceServer.SKU), history.getAll().map { it.sku })
        assertEquals(SoftVersion.parse("3.3.0").toString(), history.getByEssential(item)!!.softwareVersion.toString())

        // A file is written into the item's cache so that its removal can be observed.
        val cached = LocalFileStore(app, item).getCacheFile("stats.zip").apply { writeText("zip") }
        history.markToDelete(item)
        assertEquals(listOf("100500"), history.getAll().map { it.sku })
        // Robolectric records started services without running them, so the deletion service is
        // built from the recorded intent and given a start command here.
        val started = shadowOf(app).nextStartedService
        Robolectric.buildIntentService(DeviceDeletionService::class.java, started).create().startCommand(0, 1)
        // markToDelete has already hidden the item from getAll. The cached file is checked once no
        // item is left pending deletion.
        waitFor { history.getItemsToDelete().isEmpty() }
        assertFalse(cached.exists())
    }
}

/*
 * Checks how the viewfinder follows its link to the device: the Wi-Fi level taken from the phone's
 * signal, the distance and zoom panels in both directions, the battery label, and the IR
 * parameter's enabled state. The file also holds preparePhone and openLinkedViewfinder, top-level
 * helpers that the @Before method and openViewfinder call here; they are internal so that other
 * tests in the module can use them. Changes made in the app are awaited on the stub's parameters,
 * and changes from a second socket client or a stub push are awaited on the views.
 */
package com.ixtabex.app.flow.viewfinder

import android.Manifest
import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.device.api2.model.SoftVersion
import com.ixtabex.app.flow.device.api2.network.RegularDevice
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.flow.viewfinder.command.CameraDefaults
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.parameter.view.ParameterPanel
import com.ixtabex.app.flow.viewfinder.parameter.view.ParameterView
import com.ixtabex.app.flow.viewfinder.view.WiFiView
import com.ixtabex.app.host.HostActivity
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
import org.robolectric.shadows.ShadowWifiManager
import java.net.Socket
import java.time.Duration

/** The viewfinder's link to the device: Wi-Fi level, distance and zoom panels, battery label, IR controls. */
@RunWith(RobolectricTestRunner::class)
class ViewfinderLinkTest {
    /**
     * Each test gets a fresh stub.
     */
    @get:Rule val device = ConnectedDevice()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun phone() = preparePhone()

    private fun openViewfinder() = openLinkedViewfinder(device)

    /**
     * Sends one CRLF-terminated command on a new connection and returns the first two reply lines
     * joined by a space.
     */
    private fun otherClient(line: String) = Socket("127.0.0.1", DeviceServer.COMMAND_PORT).use {
        it.getOutputStream().write("$line\r\n".toByteArray())
        val reply = it.getInputStream().bufferedReader()
        reply.readLine() + " " + reply.readLine()
    }

    /**
     * Reads BasePreviewFragment's private player field by reflection.
     */
    private fun player(fragment: ViewfinderFragment): Any? =
            BasePreviewFragment::class.java.getDeclaredField("player").apply { isAccessible = true }.get(fragment)

    private fun <T : View> ViewGroup.all(type: Class<T>): List<T> = (0 until childCount).map(::getChildAt).flatMap {
        (if (type.isInstance(it)) listOf(type.cast(it)!!) else emptyList()) + ((it as? ViewGroup)?.all(type) ?: emptyList())
    }

    /**
     * Returns the resource id the drawable was created from, as Robolectric records it.
     */
    private fun iconOf(drawable: android.graphics.drawable.Drawable?) = shadowOf(drawable).createdFromResId

    @Test
    fun theWifiLevelFollowsThePhonesSignal() {
        // Robolectric's WifiManager.calculateSignalLevel reads this share of the top level, not the RSSI.
        ShadowWifiManager.setSignalLevelInPercent(1f)
        val (host, _) = openViewfinder()
        val icon = host.findViewById<ImageView>(R.id.ivWifiLevel)
        val label = host.findViewById<TextView>(R.id.tvWifiLevelLabel)
        val status = host.findViewById<WiFiView>(R.id.wifiView)
        // At the full level the icon has four bars, the warning label is hidden, and the status
        // view's right-hand compound drawable shows the full icon; index 2 is the right side in
        // the order left, top, right, bottom.
        assertEquals(R.drawable.ic_signal_wifi_4_bar, iconOf(icon.drawable))
        assertEquals(View.VISIBLE, icon.visibility)
        assertEquals(View.GONE, label.visibility)
        assertEquals(R.drawable.ic_viewfinder_wifi_full, iconOf(status.compoundDrawables[2]))

        ShadowWifiManager.setSignalLevelInPercent(0.25f)
        // The test expects two seconds on the main looper's clock to be enough for the views to
        // pick up the new level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(R.drawable.ic_signal_wifi_1_bar, iconOf(icon.drawable))
        assertEquals(View.VISIBLE, label.visibility)
        assertEquals("Weak Wi-Fi signal", label.text.toString())
        // A weak signal shows a warning label in the wifi_signal_min color.
        assertEquals(app.getColor(R.color.wifi_signal_min), label.currentTextColor)
        assertEquals(R.drawable.ic_viewfinder_wifi_min, iconOf(status.compoundDrawables[2]))
    }

    @Test
    fun theDistancePanelSelectsADistanceOfTheDevicesProfileAndFollowsItsProfile() {
        val (host, fragment) = openViewfinder()
        host.findViewById<View>(R.id.openOtherParameters).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val root = fragment.requireView() as ViewGroup
        val item = root.all(ParameterView::class.java).first { it.getProperty().name == "SelectedDistance" }
        // No distance is selected at first.
        assertEquals("Distance None", item.text.toString())
        item.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = root.all(ParameterPanel::class.java).single()
        // This is a lambda, so each call reads the radio buttons as they are at that moment;
        // buttons with empty text are dropped.
        val offered = { panel.all(RadioButton::class.java).map { it.text.toString() }.filter { it.isNotEmpty() } }
        assertEquals(listOf("100", "200", "300"), offered())
        panel.all(RadioButton::class.java).first { it.text.toString() == "200" }.performClick()
        // The distance is stored inside the stub's Profile map, not as a parameter of its own.
        ConnectedDevice.waitFor { (device.server.param("Profile") as Map<*, *>)["SelectedDistance"] == 200 }
        assertEquals("Distance 200", item.text.toString())

        assertEquals("setProfile ok", otherClient("setProfile?newValue=1"))
        // When another client switches the profile, the offered distances change to that profile's
        // list and the selection clears.
        ConnectedDevice.waitFor { offered() == listOf("50", "100", "150", "200") && item.text.toString() == "Distance None" }
    }

    @Test
    fun draggingTheZoomBarSetsTheDevicesZoomAndItsPushMovesTheBar() {
        val (host, fragment) = openViewfinder()
        val zoom = host.findViewById<ParameterView>(R.id.second_hot_property)
        zoom.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val bar = (fragment.requireView() as ViewGroup).all(ParameterPanel::class.java).single().findViewById<SeekBar>(R.id.verticalSeekBar)
        // PiP is off: the bar spans x2..x8 of the base zoom, one cell per 100.
        assertEquals(listOf(0, 60), listOf(bar.progress, bar.max))
        // Cell 20 is 20 × 100 above the bar's start of 2000, so the device gets Zoom 4000.
        bar.progress = 20
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        ConnectedDevice.waitFor { device.server.param("Zoom") == 4000 }
        val scale = (device.manager.getDevice() as RegularDevice).info!!.zoom
        // The label shows 4000 as 4 times the device info's zoom factor, with one decimal,
        // formatted in the default locale.
        assertEquals("Zoom " + "x%.1f".format(4 * scale), zoom.text.toString())

        assertEquals("setZoom ok", otherClient("setZoom?newValue=6000"))
        // The pushed 6000 maps back to (6000 − 2000) / 100 = 40 cells.
        ConnectedDevice.waitFor { bar.progress == 40 }
    }

    @Test
    fun theBatteryLabelShowsTheDevicesChargeAndFollowsIt() {
        val (host, _) = openViewfinder()
        val battery = host.findViewById<TextView>(R.id.batteryStatus)
        // The stub's charge starts at 80%; the new charge goes to connected clients through
        // pushParamsToAll before the label is awaited.
        assertEquals("80%", battery.text.toString())
        device.server.setBattery(35)
        device.server.pushParamsToAll()
        ConnectedDevice.waitFor { battery.text.toString() == "35%" }
    }

    @Test
    fun irControlsAreEnabledUnlessTheDeviceReportsIrOffWhateverItsRecordMode() {
        // An older 26391 (no embedded parameters) gets the built-in list: brightness, the IR slider, zoom.
        val parameters = app.appComponent.findDevice(DeviceServer.SKU, false)!!
                .getParameters(app, CommandSender { "ok" }, SoftVersion.parse("3.2.5"), null)
        val ir = parameters.single { it.name == "IR" }
        // A bare ParameterView with an empty attribute set is bound to the IR parameter.
        val view = ParameterView(app, Robolectric.buildAttributeSet().build())
        ir.bindView(view)
        // With IR set to 900, the view is expected to read "IR 3".
        val params = CameraDefaults.getDefaultSettings().apply { addProperty("IR", 900) }
        for (recMode in 0..2) {
            // deepCopy in each round keeps params free of RecMode, so the final check has IRStatus
            // 0 and no RecMode.
            ir.setConfig(params.deepCopy().apply { addProperty("RecMode", recMode) })
            assertTrue("RecMode $recMode", view.isEnabled)
            assertEquals("IR 3", view.text.toString())
        }
        ir.setConfig(params.deepCopy().apply { addProperty("IRStatus", 0) })
        // IRStatus 0 disables the view and drops the level from its text.
        assertFalse(view.isEnabled)
        assertEquals("IR", view.text.toString())
    }
}

/** The phone as the viewfinder's link tests need it: an ANDROID_ID, the privacy policy accepted, storage granted. */
internal fun preparePhone() {
    // Sets the same phone state that the other viewfinder tests set in their own @Before.
    val app = RuntimeEnvironment.getApplication()
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
    AppPreferences(app).isPrivacyPolicyAccepted = true
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

/** The home tile opens the viewfinder with [device] connected. */
internal fun openLinkedViewfinder(device: ConnectedDevice): Pair<HostActivity, ViewfinderFragment> {
    // The main screen is set up first and then connected; the tile is clicked once it is enabled,
    // and HostActivity is built from the intent it started.
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    device.connect()
    // A joined network is associated, as on a phone (the reconnector remembers only such a one).
    val wifi = device.app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    // The shadow's current connection info is marked completed after connect and before the tile
    // is clicked.
    shadowOf(wifi.connectionInfo).setSupplicantState(SupplicantState.COMPLETED)
    val tile = main.findViewById<TextView>(ViewIds.toViewfinder)
    ConnectedDevice.waitFor { tile.isEnabled }
    tile.performClick()
    val host = Robolectric.buildActivity(HostActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    // The idle runs posted work; the content fragment is cast to ViewfinderFragment and returned
    // together with its activity.
    return host to host.supportFragmentManager.findFragmentById(R.id.theContent) as ViewfinderFragment
}

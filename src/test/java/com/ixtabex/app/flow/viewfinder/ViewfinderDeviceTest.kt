/*
 * Opens the viewfinder with the device stub connected and checks each path between the screen and
 * the device: the VLC player and its SDP file, a slider, an enum list entry, the PiP switch, a
 * snapshot and a video clip. Most tests work in both directions: a change made in the app is
 * awaited on the stub's parameters, then a second socket client sets a value and the view is
 * awaited until it follows. ConnectedDevice.waitFor is used wherever the answer comes back from
 * the stub rather than from a main-looper idle.
 */
package com.ixtabex.app.flow.viewfinder

import android.Manifest
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.SeekBar
import com.ixtabex.app.flow.viewfinder.parameter.view.ParameterView
import android.widget.TextView
import com.ixtabex.app.flow.viewfinder.parameter.view.ParameterPanel
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.device.api2.DeviceHelper
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.AppPreferences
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
import org.videolan.libvlc.MediaPlayer
import java.net.Socket

/** The viewfinder with the device stand-in connected, opened from the home screen's tile. */
@RunWith(RobolectricTestRunner::class)
class ViewfinderDeviceTest {
    /**
     * Each test gets a fresh stub with default options.
     */
    @get:Rule val device = ConnectedDevice()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun phone() {
        // Every test starts with a fixed ANDROID_ID, the policy accepted and storage writes
        // granted.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Follows the home screen's order: set up, connect, wait for the tile, click, build
     * HostActivity from the started intent, then idle. The fragment in theContent is cast to
     * ViewfinderFragment, and any other fragment fails the cast.
     */
    private fun openViewfinder(): Pair<HostActivity, ViewfinderFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        device.connect()
        val tile = main.findViewById<TextView>(ViewIds.toViewfinder)
        ConnectedDevice.waitFor { tile.isEnabled }
        tile.performClick()
        val host = Robolectric.buildActivity(HostActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return host to host.supportFragmentManager.findFragmentById(R.id.theContent) as ViewfinderFragment
    }

    /** A second client of the device (the device's own buttons, another phone) sends a command. */
    private fun otherClient(line: String): String = Socket("127.0.0.1", DeviceServer.COMMAND_PORT).use {
        it.getOutputStream().write("$line\r\n".toByteArray())
        val reply = it.getInputStream().bufferedReader()
        // The two reply lines are joined by a space, so a set command reads as "setBrightness ok".
        reply.readLine() + " " + reply.readLine()
    }

    /**
     * Reads BasePreviewFragment's private player field by reflection; it is null once the fragment
     * has released the player.
     */
    private fun player(fragment: ViewfinderFragment): Any? =
            BasePreviewFragment::class.java.getDeclaredField("player").apply { isAccessible = true }.get(fragment)

    /**
     * Collects the names of every file in the stub's storage, at all levels.
     */
    private fun storedFiles() = device.server.storage().walk().filter { it.isFile }.map { it.name }.toSet()

    @Test
    fun thePlayerPlaysTheDeviceStreamAndStopsWithTheScreen() {
        val (host, fragment) = openViewfinder()
        val vlc = player(fragment) as VlcPlayer
        // getMediaPlayer is looked up on the direct superclass of the player's runtime class, so
        // moving that method elsewhere breaks this lookup.
        val media = vlc.javaClass.superclass.getDeclaredMethod("getMediaPlayer").apply { isAccessible = true }.invoke(vlc) as MediaPlayer
        assertTrue(media.isPlaying)
        val sdp = DeviceHelper.getSdpFileName(device.manager.getDevice())
        // The SDP file the app writes to its cache must have the same text as the asset of the
        // same name, whose name DeviceHelper derives from the connected device.
        assertEquals(app.assets.open(sdp).reader().readText(), java.io.File(app.cacheDir, sdp).readText())
        // commitNow removes the fragment at once, so the player is already cleared at the next
        // line.
        host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertEquals(null, player(fragment))
    }

    @Test
    fun aSliderChangeReachesTheDeviceAndThePushedValueMovesIt() {
        val (host, fragment) = openViewfinder()
        val first = host.findViewById<View>(R.id.first_hot_property)
        first.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The slider panel is a direct child of visor_control_root and is found by its type.
        val panel = fragment.requireView().findViewById<View>(R.id.visor_control_root).let { root ->
            (root as android.view.ViewGroup).let { (0 until it.childCount).map(it::getChildAt) }.first { it is ParameterPanel }
        }
        val bar = panel.findViewById<SeekBar>(R.id.verticalSeekBar)
        // Brightness opens at 10. Setting the progress from code is followed by a direct call to
        // onStopTrackingTouch, which is where the test expects the value to be sent.
        assertEquals(10, bar.progress)
        bar.progress = 15
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        // Progress and Brightness match one to one here: 15 on the bar is 15 on the stub, and the
        // pushed 4 moves the bar to 4.
        ConnectedDevice.waitFor { device.server.param("Brightness") == 15 }

        assertEquals("setBrightness ok", otherClient("setBrightness?newValue=4"))
        ConnectedDevice.waitFor { bar.progress == 4 }
    }

    /**
     * Unlike the helper in the actions test, this one leaves out the receiver and gathers matching
     * descendants only.
     */
    private fun <T : View> ViewGroup.all(type: Class<T>): List<T> = (0 until childCount).map(::getChildAt).flatMap {
        (if (type.isInstance(it)) listOf(type.cast(it)!!) else emptyList()) + ((it as? ViewGroup)?.all(type) ?: emptyList())
    }

    @Test
    fun anEnumFromTheOtherParametersListReachesTheDeviceAndFollowsItsPush() {
        val (host, fragment) = openViewfinder()
        host.findViewById<View>(R.id.openOtherParameters).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val root = fragment.requireView() as ViewGroup
        val item = root.all(ParameterView::class.java).first { it.getProperty().name == "Palette" }
        // This text, shown before any change, is expected again after the other client sets
        // Palette back to 0.
        val shownAtFirst = item.text.toString()
        item.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = root.all(ParameterPanel::class.java).single()
        // Any unchecked option is a value other than the current one, so the stub's Palette leaves
        // 0.
        panel.all(RadioButton::class.java).first { !it.isChecked }.performClick()
        ConnectedDevice.waitFor { device.server.param("Palette") != 0 }
        ConnectedDevice.waitFor { item.text.toString() != shownAtFirst }

        assertEquals("setPalette ok", otherClient("setPalette?newValue=0"))
        ConnectedDevice.waitFor { item.text.toString() == shownAtFirst }
    }

    @Test
    fun thePipSwitchOfTheZoomPanelTurnsPipOnInTheDevice() {
        val (host, fragment) = openViewfinder()
        host.findViewById<View>(R.id.second_hot_property).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = (fragment.requireView() as ViewGroup).all(ParameterPanel::class.java).single()
        panel.findViewById<View>(R.id.pip_switch).performClick()
        // The PiP flag is compared as the text "1" on the stub.
        ConnectedDevice.waitFor { device.server.param("PiP") == "1" }
    }

    @Test
    fun theRecButtonTakesASnapshotOnTheDevice() {
        val (host, _) = openViewfinder()
        val before = storedFiles()
        host.findViewById<View>(R.id.viewfinderRecImage).performClick()
        // A new .jpg name in the stub's storage shows that the snapshot was taken.
        ConnectedDevice.waitFor { storedFiles().any { it.endsWith(".jpg") && it !in before } }
    }

    @Test
    fun videoModeRecordsAClipFromStartToStop() {
        val (host, fragment) = openViewfinder()
        host.findViewById<View>(R.id.viewfinderCamerModes).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        host.findViewById<View>(R.id.toVideoMode).performClick()
        ConnectedDevice.waitFor { device.server.param("RecMode") == 1 }
        val before = storedFiles()
        val rec = host.findViewById<View>(R.id.viewfinderRecImage)
        ConnectedDevice.waitFor { rec.isEnabled }
        rec.performClick()
        // Recording is under way when RecStatus reads 1 and the button is enabled again to stop
        // it; the stopped clip appears as a new .avi.
        ConnectedDevice.waitFor { device.server.param("RecStatus") == 1 && rec.isEnabled }
        rec.performClick()
        ConnectedDevice.waitFor { storedFiles().any { it.endsWith(".avi") && it !in before } }
    }
}

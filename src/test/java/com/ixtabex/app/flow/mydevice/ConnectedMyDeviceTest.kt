/*
 * MyDeviceScreen holds the setup and dialog helpers for these tests. phone() prepares settings and
 * resets HistorySeed; open() goes from the home screen's My device tile to the HostActivity it
 * starts. The press helpers click a dialog button and idle the main looper so the result is in
 * place. ConnectedMyDeviceTest connects the device, waits for the details to load and confirms the
 * disconnect warning. It then checks that the device link changes and that the connection wizard
 * was started.
 */
package com.ixtabex.app.flow.mydevice

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ixtabex.app.AppStart
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.connection.wizard.WizardConnectionActivity
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.app.util.DownloadDialogFragment
import com.ixtabex.stub.cloud.CloudServer
import com.ixtabex.stub.device.DeviceServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Shared by the tests of a connected device: the home screen's My device tile, dialogs. */
object MyDeviceScreen {
    fun phone() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
        // Runs in every test's setup, so state HistorySeed keeps does not carry over from an
        // earlier test.
        HistorySeed.reset()
    }

    /** Home screen, My device tile, the host it starts. */
    fun open(): HostActivity {
        // The home screen is idled before the tile is tapped, so its start-up work has run.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<TextView>(ViewIds.toMyDevices).performClick()
        // The host is built from the intent the tile started, then idled so its content fragment
        // is attached.
        val host = Robolectric.buildActivity(HostActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return host
    }

    /**
     * single throws unless exactly one DeviceDetailsFragment is attached.
     */
    fun details(host: HostActivity) = host.supportFragmentManager.fragments.single { it is DeviceDetailsFragment } as DeviceDetailsFragment

    /**
     * Expects an AlertDialog (the cast throws otherwise) and idles the main looper after the
     * click, so the button's effects have run before the caller continues.
     */
    fun press(dialog: Dialog?, which: Int = DialogInterface.BUTTON_POSITIVE) {
        (dialog as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Presses the given button on the dialog a DialogFragment holds, such as one found by tag.
     */
    fun press(fragment: androidx.fragment.app.Fragment?) = press((fragment as DialogFragment).dialog)

    /**
     * Texts shown in the most recent dialog.
     */
    fun latestTexts(): List<String> = AppStart.shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)
}

/**
 * My device with the device stand-in connected: its name, serial and versions, and the disconnect
 * warning before the connection wizard.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectedMyDeviceTest {
    @get:Rule val device = ConnectedDevice()

    @Before fun phone() = MyDeviceScreen.phone()

    @Test
    fun showsTheConnectedDeviceAndWarnsBeforeDisconnectingForTheWizard() {
        // Connects before the screen opens; the returned device is kept so the test can later see
        // it replaced.
        val connected = device.connect()
        val host = MyDeviceScreen.open()
        // The details load after the screen opens, so the test waits for the serial before reading
        // the other fields.
        waitFor { host.findViewById<TextView>(R.id.deviceSerial).text.toString() == DeviceServer.SERIAL }
        assertTrue(AppStart.shownTexts(host.window.decorView).any { it.startsWith("Model 26391") })
        assertEquals(DeviceServer.HARDWARE_VERSION, host.findViewById<TextView>(R.id.hardwareVersion).text.toString())
        assertTrue(host.findViewById<TextView>(R.id.softwareVersion).text.toString().startsWith("3.2.005"))

        shadowOf(host).clickMenuItem(R.id.connectNewDevice)
        shadowOf(Looper.getMainLooper()).idle()
        // The disconnect warning is a fragment under this tag; its dialog text names the device
        // model.
        val warning = host.supportFragmentManager.findFragmentByTag("tag_disconnect_warning")
        assertTrue(MyDeviceScreen.latestTexts().any { it.contains("Model 26391") })
        MyDeviceScreen.press(warning)

        // The link drops this device (and looks again, as the wizard will).
        waitFor { device.manager.getDevice() !== connected }
        // Drains every started intent into class names, since the disconnect can start more than
        // one activity; the wizard must be among them.
        val started = generateSequence { shadowOf(host).nextStartedActivity }.map { it.component!!.className }.toList()
        assertTrue(started.contains(WizardConnectionActivity::class.java.name))
    }
}

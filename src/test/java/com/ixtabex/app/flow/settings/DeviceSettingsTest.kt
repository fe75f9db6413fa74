/*
 * Exercises the settings screen of a connected device, opened from My device's gear icon.
 * openSettings builds the SettingsActivity from the intent My device starts, and waits until the
 * Units preference exists. That preference comes from the device's parameters. The tests change
 * preferences through their change listeners and check the effect on the DeviceServer. ask() sends
 * a second command over a raw socket, so changes made outside the app can be seen and driven.
 * titles and titled walk nested preference groups for checks and clicks.
 */
package com.ixtabex.app.flow.settings

import android.os.Looper
import android.text.format.DateFormat
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.google.gson.JsonParser
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.history.DevicesHistory
import com.ixtabex.app.flow.mydevice.MyDeviceScreen
import com.ixtabex.stub.device.DeviceServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The device settings opened from My device's gear with the device stand-in connected: built from the
 * device's parameters, a change reaching the device, the list following the pushed params, the date
 * and time from the phone, memory format, and delete refused for the connected device.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceSettingsTest {
    @get:Rule val device = ConnectedDevice()

    @Before fun phone() = MyDeviceScreen.phone()

    /**
     * Connects first so My device shows a connected device, whose gear starts SettingsActivity.
     */
    private fun openSettings(): SettingsFragment {
        device.connect()
        val host = MyDeviceScreen.open()
        host.findViewById<android.view.View>(R.id.goToSettings).performClick()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val fragment = settings.supportFragmentManager.fragments.single() as SettingsFragment
        // Units only appears once the device's parameters have been parsed, so the screen is
        // complete after this wait.
        waitFor { fragment.preferenceScreen?.findPreference<Preference>("Units") != null }
        return fragment
    }

    /**
     * Flattens the tree depth-first: a group's own title comes before its children's titles, and a
     * missing title counts as "".
     */
    private fun Preference.titles(): List<String> = listOf(title?.toString() ?: "") +
            ((this as? PreferenceGroup)?.let { g -> (0 until g.preferenceCount).flatMap { g.getPreference(it).titles() } } ?: emptyList())

    /**
     * Returns the first preference whose title matches exactly, searching nested groups.
     * runCatching turns a subgroup with no match into null, so the search goes on. If nothing
     * matches, firstNotNullOf throws.
     */
    private fun PreferenceGroup.titled(text: String): Preference = (0 until preferenceCount).map { getPreference(it) }
            .firstNotNullOf { if (it.title?.toString() == text) it else (it as? PreferenceGroup)?.let { g -> runCatching { g.titled(text) }.getOrNull() } }

    /** Another phone's command line to the stand-in; the reply's body line. */
    private fun ask(command: String): String = Socket("127.0.0.1", DeviceServer.COMMAND_PORT).use { s ->
        s.getOutputStream().write("$command\r\n".toByteArray())
        // The first reply line is read and dropped; the second is returned.
        s.getInputStream().bufferedReader().run { readLine(); readLine() }
    }

    @Test
    fun builtFromTheDeviceAChangeReachesItAndPushedParamsAreFollowed() {
        val screen = openSettings().preferenceScreen
        val titles = screen.titles()
        for (title in listOf(R.string.Settings_Units, R.string.Settings_Language, R.string.Settings_DateTime, R.string.Settings_MemoryFormatting))
            assertTrue(titles.contains(screen.context.getString(title)))

        val units = screen.findPreference<ListPreference>("Units")!!
        assertEquals("0", units.value)
        // Calls the listener directly, as a user choosing value "1" would.
        units.onPreferenceChangeListener.onPreferenceChange(units, "1")
        waitFor { device.server.param("Units") == 1 }

        // The value is changed on the device outside the app; the preference must follow the
        // params the device pushes back.
        ask("setUnits?newValue=0")
        waitFor { units.value == "0" }
    }

    @Test
    fun dateAndTimeFromThePhone() {
        // Sets the device clock far from now, so the two-minute check below can only pass once the
        // phone's time has been sent.
        ask("setDateTime?newValue=2001-01-01 00:00:00")
        val screen = openSettings().preferenceScreen
        val mode = screen.findPreference<ListPreference>(SettingKeys.dateTimeKey)!!
        mode.onPreferenceChangeListener.onPreferenceChange(mode, "phone")

        // The expected TimeFormat code follows the phone: "1" for a 24-hour phone, "0" otherwise.
        val format = if (DateFormat.is24HourFormat(screen.context)) "1" else "0"
        waitFor { device.server.param("TimeFormat") == format }
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        waitFor {
            val shown = JsonParser().parse(ask("getParams")).asJsonObject["Parameters"].asJsonObject["DateTime"].asString
            // The device's DateTime must be within 120000 ms (two minutes) of the phone's clock.
            Math.abs(f.parse(shown).time - System.currentTimeMillis()) < 120_000
        }
    }

    @Test
    fun formatEmptiesTheDeviceAndDeleteIsRefusedWhileConnected() {
        device.server.snapshot()
        // Checks that storage holds at least one file, so the later emptiness check shows a real
        // change.
        assertTrue(device.server.storage().walk().any { it.isFile })
        val fragment = openSettings()
        val app = fragment.requireContext()

        fragment.preferenceScreen.titled(app.getString(R.string.Settings_MemoryFormatting)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (fragment.childFragmentManager.findFragmentByTag("tag_format") as DialogFragment).dialog!!
        // Types the protection word into the dialog before pressing; the pressed button only
        // formats with that text entered.
        dialog.findViewById<EditText>(R.id.protectionMessage).setText("FORMAT")
        MyDeviceScreen.press(dialog)
        waitFor { device.server.storage().walk().none { it.isFile } }
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.Settings_MemoryFormatting_Alert_Success) }

        fragment.preferenceScreen.titled(app.getString(R.string.Settings_DeleteDevice)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(MyDeviceScreen.latestTexts().contains(app.getString(R.string.Settings_DeleteDevice_NeedDisconnection)))
        // Delete is refused while connected, so the device is still in history.
        assertEquals(1, DevicesHistory.getInstance(app).getAll().size)
    }
}

/*
 * Builds setting items with ParamSettingsFactory from embedded parameter JSON and renders them
 * into a bare PreferenceScreen. Every command they send is recorded by a CommandSender whose
 * Translator appends it to `sent` and answers "ok". Because commands arrive asynchronously,
 * awaitSent polls the list while idling the main looper. Each item receives the device config JSON
 * before it renders. The tests then drive changes through preference listeners and
 * DateTimeSettingItem calls. They check the commands, the preference states and summaries, and the
 * updates written back into the config.
 */
package com.ixtabex.app.flow.settings

import android.view.ContextThemeWrapper
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.Translator
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.Collections
import java.util.GregorianCalendar
import java.util.Locale

/**
 * The device settings items built from a device's embedded parameters: what each change sends to
 * the device, and how the date and time item reads and sends the TimeFormat code (1 = 24-hour).
 */
@RunWith(RobolectricTestRunner::class)
class SettingItemsTest {
    /**
     * Synchronized because awaitSent reads it while commands may still be added.
     */
    private val sent: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Records every command text and always answers "ok", so every send succeeds.
     */
    private val sender = CommandSender(Translator { command -> sent.add(command); "ok" })
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * A fresh, empty screen for each render.
     */
    private fun screen(): PreferenceScreen = PreferenceManager(context).createPreferenceScreen(context)

    /**
     * Polls every 10 ms for up to 5000 ms, idling the main looper each time so posted callbacks
     * run. It returns a copy even if fewer than `count` commands arrived, so the assertion shows
     * what was actually sent.
     */
    private fun awaitSent(count: Int): List<String> {
        val end = System.currentTimeMillis() + 5000
        while (sent.size < count && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        return sent.toList()
    }

    private fun render(params: String, config: JsonObject): Pair<List<SettingItem>, PreferenceScreen> {
        val items = ParamSettingsFactory(sender, context).parseEmbedded(JsonParser().parse(params).asJsonObject)
        val screen = screen()
        // Each item gets the config before it renders, because the preferences take their initial
        // values from it.
        items.forEach { it.updateConfig(config) }
        items.forEach { it.render(screen) }
        return items to screen
    }

    @Test
    fun enumAndBooleanChangesSendTheirCommands() {
        val config = JsonParser().parse("""{"Units":0,"GunAngle":"1"}""").asJsonObject
        val (items, screen) = render("""{"Units":{"values":[0,1,7]},"GunAngle":{"values":[0,1]}}""", config)
        assertEquals(2, items.size)

        val units = screen.findPreference<ListPreference>("Units")!!
        assertEquals("0", units.value)
        assertEquals(2, units.entries.size)
        units.onPreferenceChangeListener.onPreferenceChange(units, "1")
        assertEquals("1", units.value)

        val blockage = screen.findPreference<SwitchPreferenceCompat>("GunAngle")!!
        assertTrue(blockage.isChecked)
        blockage.onPreferenceChangeListener.onPreferenceChange(blockage, false)

        // Compared as a set, because the two commands may be sent in either order.
        assertEquals(setOf("setUnits?newValue=1", "enableGunAngle?newValue=0"), awaitSent(2).toSet())
        // The change is also written back into the same config object.
        assertEquals(1, config["Units"].asInt)
        assertEquals("0", config["GunAngle"].asString)
    }

    @Test
    fun timeFormatCodeIsTheSameOnEveryPath() {
        val config = JsonParser().parse("""{"DateTime":"2021-03-04 17:05:09","TimeFormat":"1"}""").asJsonObject
        val (items, screen) = render("""{"TimeFormat":{"values":[0,1]}}""", config)
        val item = items.single() as DateTimeSettingItem
        val format = screen.findPreference<SwitchPreferenceCompat>(SettingKeys.timeFormatKey)!!
        val time = screen.findPreference<androidx.preference.Preference>(SettingKeys.timeValueKey)!!

        // Code 1 reads as 24-hour.
        assertTrue(format.isChecked)
        // The time summary comes from the config's DateTime, 17:05:09 shown without seconds.
        assertEquals("17:05", time.summary)
        assertEquals(context.getString(R.string.Settings_DateTime_TimeFormat_Summary24), format.summary)

        // The "use 24-hour" switch turned off sends 0 and shows 12-hour time.
        format.onPreferenceChangeListener.onPreferenceChange(format, false)
        assertEquals(listOf("setTimeFormat?newValue=0"), awaitSent(1))
        assertFalse(format.isChecked)
        // The same 17:05 is now shown in 12-hour form.
        assertEquals("05:05 PM", time.summary)

        // The phone path sends the same code for a 24-hour phone, then the time with zero seconds.
        item.setDateTime(GregorianCalendar(2022, 0, 2, 3, 4, 5), true)
        // Three in all: the earlier setTimeFormat plus the format and the time from this call.
        val commands = awaitSent(3)
        assertTrue(commands.contains("setTimeFormat?newValue=1"))
        assertTrue(commands.contains("setDateTime?newValue=2022-01-02 03:04:00"))
        assertTrue(format.isChecked)
    }

    @Test
    fun aPhoneInAnotherNumberingOrCalendarSendsTheDeviceItsOwnFormat() {
        // Saved and restored in finally, so a changed default locale cannot reach other tests.
        val phoneLocale = Locale.getDefault()
        try {
            // Arabic-Indic digits (Egypt) and the Buddhist calendar (Thailand) on the phone.
            for (tag in listOf("ar-EG", "th-TH")) {
                Locale.setDefault(Locale.forLanguageTag(tag))
                // Cleared for each locale, so awaitSent counts only this round's commands.
                sent.clear()
                val config = JsonParser().parse("""{"DateTime":"2021-03-04 17:05:09","TimeFormat":"1"}""").asJsonObject
                val item = render("""{"TimeFormat":{"values":[0,1]}}""", config).first.single() as DateTimeSettingItem

                // Changing only the time keeps the device's date.
                item.setTime(8, 30)
                // The command must use Western digits and the Gregorian year whatever the phone's
                // locale; the tag labels the failing case.
                assertTrue(tag, awaitSent(1).contains("setDateTime?newValue=2021-03-04 08:30:00"))
                item.setDateTime(GregorianCalendar(2022, 0, 2, 3, 4, 5), true)
                // Three commands: the setTime one plus the two from setDateTime.
                assertTrue(tag, awaitSent(3).contains("setDateTime?newValue=2022-01-02 03:04:00"))
            }
        } finally {
            Locale.setDefault(phoneLocale)
        }
    }
}

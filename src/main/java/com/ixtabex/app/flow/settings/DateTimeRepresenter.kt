/*
 * Builds the date-and-time section of the settings screen: a mode list choosing between manual and
 * phone time, a 24-hour switch, and time and date pickers, all bound to one DateTimeSettingItem.
 * populate creates and adds them in order, then calls refresh; populate must come first because
 * refresh uses every lateinit field it sets. Input from the list, the switch and the picker
 * callbacks goes to the item, and the item's config change calls refresh again to redraw the
 * summaries. As CalendarProvider, it hands the pickers the calendar loaded by the last refresh.
 */
package com.ixtabex.app.flow.settings

import android.content.Context
import android.text.format.DateFormat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreferenceCompat
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.ixtabex.app.R
import com.ixtabex.app.flow.settings.preference.CalendarProvider
import com.ixtabex.app.flow.settings.preference.DatePreference
import com.ixtabex.app.flow.settings.preference.TimePreference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class DateTimeRepresenter : PreferenceRenderer(), TimePickerDialog.OnTimeSetListener,
        CalendarProvider, DatePickerDialog.OnDateSetListener {

    private lateinit var settingItem: DateTimeSettingItem
    private lateinit var mainPreference: ListPreference
    private lateinit var timeFormatPref: SwitchPreferenceCompat
    private lateinit var timeSetPref: Preference
    private lateinit var dateSetPref: Preference

    private lateinit var dialogCalendar: Calendar

    /**
     * This is the calendar parsed from config at the last refresh, not the current clock.
     */
    override val calendar: Calendar get() = dialogCalendar

    /**
     * A stored "0" means 12-hour, so any other stored value gives 24-hour mode.
     */
    override val is24HourMode: Boolean get() = !settingItem.isTwelveHourFormat()

    fun refresh() {
        dialogCalendar = settingItem.getCalendar()
        val is12Hour = settingItem.isTwelveHourFormat()
        // For 14:05 the summary reads "02:05 PM" in 12-hour mode and "14:05" otherwise.
        val localeTimeFormat = if (is12Hour) "hh:mm a" else "HH:mm"
        val simpleTimeFormat = SimpleDateFormat(localeTimeFormat, Locale.US)
        timeSetPref.summary = simpleTimeFormat.format(dialogCalendar.time)

        val simpleDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.US)
        dateSetPref.summary = simpleDateFormat.format(dialogCalendar.time)
        timeFormatPref.setSummary(if (is12Hour) {
            R.string.Settings_DateTime_TimeFormat_Summary12
        } else {
            R.string.Settings_DateTime_TimeFormat_Summary24
        })
        // Clearing the listener while the switch is set means refresh never calls setTimeFormat,
        // which would send a command and refresh again.
        timeFormatPref.onPreferenceChangeListener = null
        // The switch reads "use 24-hour format".
        timeFormatPref.isChecked = !is12Hour
        timeFormatPref.onPreferenceChangeListener = timeFormatListener
    }

    override fun populate(group: PreferenceGroup, item: SettingItem) {
        settingItem = item as DateTimeSettingItem
        val context = group.context

        mainPreference = createMainPref(context)
        group.addPreference(mainPreference)

        timeFormatPref = createTimeFormatPref(context)
        group.addPreference(timeFormatPref)

        timeSetPref = TimePreference(context, this, this)
        group.addPreference(timeSetPref)

        dateSetPref = DatePreference(context, this, this)
        group.addPreference(dateSetPref)

        refresh()
    }

    private fun createMainPref(context: Context): ListPreference {
        return ListPreference(context).apply {
            key = SettingKeys.dateTimeKey
            setTitle(R.string.Settings_DateTime)
            setEntries(R.array.setting_datetime_entries)
            setEntryValues(R.array.setting_datetime_value)
            // setValueIndex only picks the starting entry and does not go through
            // mainChangeListener, so the other controls keep their enabled state until the user
            // makes a choice.
            setValueIndex(1)
            setLayoutResource(R.layout.preference_time)
            setDialogTitle(R.string.Settings_DateTime)
            setSummary(R.string.Settings_DateTime_SetManually)
            onPreferenceChangeListener = mainChangeListener
        }
    }

    private fun createTimeFormatPref(context: Context): SwitchPreferenceCompat {
        return SwitchPreferenceCompat(context).apply {
            key = SettingKeys.timeFormatKey
            setTitle(R.string.Settings_DateTime_TimeFormat_UseFormat24)
            setLayoutResource(R.layout.preference_time)
            setWidgetLayoutResource(R.layout.preference_widget_switch)
        }
    }

    private val mainChangeListener = object : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference?, o: Any?): Boolean {
            // Any value other than "manual" counts as phone time and disables the manual controls.
            applyManual(o == "manual")
            return true
        }
    }

    private val timeFormatListener = object : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference?, o: Any?): Boolean {
            // A checked switch means 24-hour, which is the meaning setTimeFormat expects.
            settingItem.setTimeFormat(o as Boolean)
            return true
        }
    }

    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        // The picker's seconds are ignored; sendDateTime sets seconds to zero anyway.
        settingItem.setTime(hourOfDay, minute)
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear goes straight into Calendar.MONTH, which counts from 0 for January.
        settingItem.setDate(year, monthOfYear, dayOfMonth)
    }

    private fun applyManual(applyIt: Boolean) {
        val prefs = listOf<Preference>(timeFormatPref, timeSetPref, dateSetPref)
        prefs.forEach { it.isEnabled = applyIt }
        mainPreference.setSummary(if (applyIt) {
            R.string.Settings_DateTime_SetManually
        } else {
            R.string.Settings_DateTime_PhoneTime
        })

        // Both modes write the phone's current time and its 12/24-hour setting to the device, so
        // manual editing starts from the phone's clock.
        val calendar = GregorianCalendar.getInstance()
        settingItem.setDateTime(calendar, DateFormat.is24HourFormat(mainPreference.context))
    }
}

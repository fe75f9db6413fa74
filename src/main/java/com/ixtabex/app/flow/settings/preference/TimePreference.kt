/*
 * The time counterpart of DatePreference: a settings row whose createDialog builds a dark time
 * picker. The picker starts at the provider's hour, minute and second, uses 24-hour or 12-hour
 * form as the provider says, and reports the choice to timeListener.
 */
package com.ixtabex.app.flow.settings.preference

import android.content.Context
import android.os.Bundle
import androidx.preference.DialogPreference
import androidx.fragment.app.DialogFragment
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.ixtabex.app.R
import com.ixtabex.app.flow.settings.SettingKeys
import java.util.Calendar

class TimePreference(
    context: Context,
    private val timeListener: TimePickerDialog.OnTimeSetListener,
    private val calendarProvider: CalendarProvider
) : DialogPreference(context), PickerProvider {

  init {
    setTitle(R.string.Settings_DateTime_TimeSet)
    setKey(SettingKeys.timeValueKey)
    setLayoutResource(R.layout.preference)
  }

  override fun createDialog(): DialogFragment {
    val calendar = calendarProvider.calendar
    // HOUR_OF_DAY is 0–23 in either display mode; is24HourMode only chooses how the picker shows
    // it. Unlike the date picker, no limit is set on the range.
    val dialog = TimePickerDialog.newInstance(timeListener,
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE),
        calendar.get(Calendar.SECOND),
        calendarProvider.is24HourMode
    )
    dialog.dismissOnPause(true)
    dialog.setTitle(title.toString())
    dialog.setThemeDark(true)

    val fragmentArgs = Bundle()
    // The dialog's arguments carry the key under "key", the same as in DatePreference.
    fragmentArgs.putString("key", key)
    dialog.arguments = fragmentArgs

    return dialog
  }
}

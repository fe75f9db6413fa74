package com.ixtabex.app.flow.settings.preference

import android.content.Context
import android.os.Bundle
import androidx.preference.DialogPreference
import androidx.preference.f_2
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
    g(R.string.Settings_DateTime_TimeSet)
    d(SettingKeys.timeValueKey)
    d(R.layout.preference)
  }

  /**
   * Opens on the provider's hour, minute and second; the 12- or 24-hour layout follows
   * is24HourMode.
   */
  override fun createDialog(): f_2 {
    val calendar = calendarProvider.calendar
    val dialog = TimePickerDialog.newInstance(timeListener,
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE),
        calendar.get(Calendar.SECOND),
        calendarProvider.is24HourMode
    )
    dialog.C(true)
    dialog.h(w().toString())
    dialog.B(true)

    val fragmentArgs = Bundle()
    // The dialog's arguments carry n() under "key", the same as in DatePreference.
    fragmentArgs.putString("key", n())
    dialog.m(fragmentArgs)

    return dialog
  }
}

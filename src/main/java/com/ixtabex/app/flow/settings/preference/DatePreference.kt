/*
 * A settings row that builds, through PickerProvider, a dark date picker. The picker opens on the
 * provider's calendar date, is capped by the maxDate below, and sends the picked date to
 * dateListener.
 */
package com.ixtabex.app.flow.settings.preference

import android.content.Context
import android.os.Bundle
import androidx.preference.DialogPreference
import androidx.fragment.app.DialogFragment
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.ixtabex.app.R
import com.ixtabex.app.flow.settings.SettingKeys
import java.util.Calendar

class DatePreference(
    context: Context,
    private val dateListener: DatePickerDialog.OnDateSetListener,
    private val calendarProvider: CalendarProvider
) : DialogPreference(context), PickerProvider {

  init {
    setTitle(R.string.Settings_DateTime_DateSet)
    setKey(SettingKeys.dateValueKey)
    setLayoutResource(R.layout.preference)
  }

  override fun createDialog(): DialogFragment {
    // Only year, month and day are set, so maxDate keeps the current time of day.
    val maxDate = Calendar.getInstance()
    maxDate.set(2034, Calendar.DECEMBER, 31)

    val calendar = calendarProvider.calendar
    // The provider's calendar is read once, here. Later changes to it do not move a dialog that is
    // already open.
    val dialog = DatePickerDialog.newInstance(dateListener,
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH))
    dialog.dismissOnPause(true)
    dialog.setTitle(title.toString())
    dialog.setMaxDate(maxDate)
    dialog.setThemeDark(true)

    val fragmentArgs = Bundle()
    // The dialog's arguments carry the key under "key", the same as in TimePreference.
    fragmentArgs.putString("key", key)
    dialog.arguments = fragmentArgs

    return dialog
  }
}

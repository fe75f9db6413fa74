/*
 * Holds the device's date-time and time-format settings in config and sends each change to the
 * device as a command. Time, date and format edits all end in onConfigChanged, which has the
 * DateTimeRepresenter redraw from config. setTime and setDate start from the calendar parsed out
 * of config, so the DateTime field must already parse.
 */
package com.ixtabex.app.flow.settings

import com.google.gson.JsonObject
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate
import com.ixtabex.app.flow.viewfinder.parameter.ParameterValidator
import com.ixtabex.app.util.getString
import java.util.Calendar

class DateTimeSettingItem(
        private val commandPoster: CommandSender
) : SettingItem() {

    override val name = DATE_TIME

    private val timeFormatHelper = CommandTemplate(TIME_FORMAT)

    override fun onConfigChanged() {
        (renderer as DateTimeRepresenter).refresh()
    }

    fun getCalendar(): Calendar {
        return DateTimeConfig.getCalendar(config)
    }

    fun isTwelveHourFormat() = "0" == config.getString(timeFormatHelper.key)

    /**
     * A config is accepted only if its DateTime string parses and its TimeFormat key passes the
     * boolean-flag check.
     */
    override fun validate(config: JsonObject): Boolean {
        return DateTimeConfig.isValidDateTime(config)
                && ParameterValidator.isBooleanFlag(timeFormatHelper.key, config)
    }

    override fun createRenderer(): DateTimeRepresenter = DateTimeRepresenter()

    /**
     * This does not redraw; setDateTime goes on to sendDateTime, so the screen is refreshed once,
     * after both values are written.
     */
    private fun sendTimeFormat(is24Hour: Boolean) {
        val code = if (is24Hour) "1" else "0"
        commandPoster.sendCommand("${timeFormatHelper.commandPrefix}$code")
        config.addProperty(timeFormatHelper.key, code)
    }

    fun setTime(hourOfDay: Int, minute: Int) {
        val calendar = getCalendar()
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        sendDateTime(calendar)
    }

    fun setDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val calendar = getCalendar()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, monthOfYear)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        sendDateTime(calendar)
    }

    fun setDateTime(calendar: Calendar, is24HourFormat: Boolean) {
        sendTimeFormat(is24HourFormat)
        sendDateTime(calendar)
    }

    private fun sendDateTime(calendar: Calendar) {
        // Seconds are zeroed because the pickers set only hours and minutes, so 14:05:37 becomes
        // 14:05:00 before it is written and sent.
        calendar.set(Calendar.SECOND, 0)
        val dateTime = DateTimeConfig.writeDateTime(calendar, config)
        // writeDateTime has already stored the string and the arrival stamp in config, so the
        // refresh below reads the new value.
        commandPoster.sendCommand("setDateTime?newValue=${dateTime}")
        onConfigChanged()
    }

    fun setTimeFormat(is24Hour: Boolean) {
        sendTimeFormat(is24Hour)
        onConfigChanged()
    }

    companion object {

        const val DATE_TIME = "DateTime"
        private const val TIME_FORMAT = "TimeFormat"

    }
}

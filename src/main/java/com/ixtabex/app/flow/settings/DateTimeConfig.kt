/*
 * Reads and writes the device date-time string held in a settings JsonObject, using one fixed
 * pattern in both directions, and marks when a config arrived with a timestamp field.
 * writeDateTime formats a Calendar into the DateTime field and stamps arrival, while parseDate and
 * getCalendar read it back and isValidDateTime checks that it parses.
 */
package com.ixtabex.app.flow.settings

import com.google.gson.JsonObject
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.getLong
import com.ixtabex.app.util.getString
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class DateTimeConfig {

    companion object {
        const val CONFIG_ARRIVED_FIELD = "key_config_arrived"

        private const val FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss"

        /**
         * Compares two configs while ignoring the arrival stamp: the stamp is taken out of
         * currentConfig for the string comparison and put back afterwards, so newCofig matches
         * only if it carries no stamp of its own and lists its fields in the same order.
         */
        fun isSameConfig(currentConfig: JsonObject, newCofig: JsonObject): Boolean {
            val arrivedField = currentConfig.getLong(CONFIG_ARRIVED_FIELD)
            currentConfig.remove(CONFIG_ARRIVED_FIELD)
            val isSame = currentConfig.toString() == newCofig.toString()
            currentConfig.addProperty(CONFIG_ARRIVED_FIELD, arrivedField)
            return isSame
        }

        fun getCalendar(config: JsonObject): Calendar {
            val date = parseDate(config)
            return GregorianCalendar.getInstance().apply {
                timeInMillis = date.time
            }
        }

        fun stampArrival(config: JsonObject) {
            config.addProperty(CONFIG_ARRIVED_FIELD, System.currentTimeMillis())
        }

        fun isValidDateTime(config: JsonObject): Boolean {
            try {
                parseDate(config)
                return true
            } catch (e: Exception) {
                // Any exception from parsing is logged and turned into false instead of being
                // thrown.
                AppLogger.YKN.logException(e)
                return false
            }
        }

        fun writeDateTime(calendar: Calendar, config: JsonObject): String {
            val formatter = SimpleDateFormat(FORMAT_PATTERN, Locale.US)
            val timeString = formatter.format(calendar.time)
            config.addProperty(DateTimeSettingItem.DATE_TIME, timeString)
            stampArrival(config)
            return timeString
        }

        fun parseDate(config: JsonObject): Date {
            // Same locale as writeDateTime: the device's string is Gregorian with ASCII digits.
            val formatter = SimpleDateFormat(FORMAT_PATTERN, Locale.US)
            return formatter.parse(config.getString(DateTimeSettingItem.DATE_TIME))
        }

    }
}

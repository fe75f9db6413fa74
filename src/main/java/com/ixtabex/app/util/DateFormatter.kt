/*
 * Formats dates in the device's own locale: a LONG-style date, plus a time of day in the user's
 * clock format. Both formats are captured once, at construction.
 */
package com.ixtabex.app.util

import android.content.Context
import android.content.res.Configuration
import com.ixtabex.app.util.extensions.getLocale
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class DateFormatter(context: Context) {
    private val locale: Locale
    private val dateFormat: DateFormat
    private val timeFormat: DateFormat

    init {
        val resources = context.resources
        val config: Configuration = resources.getConfiguration()
        // The locale is read once here, so a configuration change after construction is not
        // reflected until a new instance is made.
        locale = config.getLocale()
        dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, locale)
        // Android's getTimeFormat follows the device's 12- or 24-hour setting.
        timeFormat = android.text.format.DateFormat.getTimeFormat(context)
    }

    fun formatDate(date: Date): String {
        return dateFormat.format(date)
    }

    fun formatDateTime(date: Date): String {
        // The date and time parts are joined with ", ", for example "March 3, 2021, 14:05".
        return "${formatDate(date)}, ${timeFormat.format(date)}"
    }

    fun formatDate(timestamp: Long): String {
        return formatDate(Date(timestamp))
    }

    fun formatDateTime(timestamp: Long): String {
        return formatDateTime(Date(timestamp))
    }
}

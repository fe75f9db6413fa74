/*
 * Formats epoch-millisecond timestamps as fixed US-pattern date or date-time strings. A timestamp
 * equal to the neverTimestamp sentinel becomes the localized "never" string instead. Both
 * formatters are shared across every call.
 */
package com.ixtabex.app.util

import android.annotation.SuppressLint
import android.content.res.Resources
import com.ixtabex.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("SimpleDateFormat")
class DateFormats {

    companion object {
        /**
         * The pattern is fixed to month/day/year whatever the device locale, and it uses the
         * default time zone.
         */
        private val shortDateFormat = SimpleDateFormat("MM/dd/yy", Locale.US)
        private val dateTimeFormat = SimpleDateFormat("MM/dd/yy HH:mm", Locale.US)
        /**
         * neverTimestamp is exposed as a plain field for Java callers; changing it changes which
         * timestamp counts as "never".
         */
        @JvmField
        var neverTimestamp: Long = -1

        private fun never(resources: Resources): String {
            return resources.getString(R.string.DeviceDetails_LastSoftwareUpdateNever)
        }

        fun formatDate(resources: Resources, timestamp: Long): String {
            return format(timestamp, resources, shortDateFormat)
        }

        fun formatDateTime(resources: Resources, timestamp: Long): String {
            return format(timestamp, resources, dateTimeFormat)
        }

        private fun format(date: Long, resources: Resources, dateFormat: SimpleDateFormat): String {
            // The match is exact, so with the default only -1 maps to "never" and any other value,
            // 0 included, is formatted as a date.
            return if (date == neverTimestamp) {
                never(resources)
            } else dateFormat.format(Date(date))
        }
    }
}

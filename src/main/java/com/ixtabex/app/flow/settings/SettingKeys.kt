/*
 * String constants naming the date and time entries, shared through a companion object.
 */
package com.ixtabex.app.flow.settings

class SettingKeys {
    companion object {
        val dateTimeKey = "dateTime"
        val dateValueKey = "dateValue"
        val timeFormatKey = "timeFormat"
        val timeValueKey = "timeValue"
    }
}

/*
 * Supplies the calendar and hour mode the date and time pickers start from.
 */
package com.ixtabex.app.flow.settings.preference

import java.util.Calendar

interface CalendarProvider {
  val calendar: Calendar

  val is24HourMode: Boolean
}

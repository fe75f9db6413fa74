package com.ixtabex.app.rating

import java.util.Calendar
import java.util.Date

/**
 * The rating request reason.
 *
 * @property date The date when the reason had been met. Uses for make a delay between reason attempts.
 */
sealed class RatingReason {
    /**
     * `markReady` carries this date over, so the delay counts from the first reason.
     */
    var date: Date? = null

    /**
     * Sets the date to the current time.
     */
    open fun updateDate() {
        val today = Calendar.getInstance()
        date = today.time
    }
}

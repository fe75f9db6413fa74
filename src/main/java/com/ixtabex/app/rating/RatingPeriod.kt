package com.ixtabex.app.rating

/**
 * Delay after the reason date before a ready rating request is shown.
 */
enum class RatingPeriod(val days: Int, val count: Int) {
    /**
     * Testing period.
     */
    PeriodTest(14, 250),

    /**
     * One month period.
     */
    PeriodMonth(2, 1);
}

package com.ixtabex.app.rating

/**
 * Period added to the current time when the rating request is postponed.
 */
enum class RatingPeriodStage(val days: Int, val count: Int) {
    /**
     * The beginning of the testing period.
     */
    PeriodInitialTest(14, 250),

    /**
     * The second stage period.
     */
    PeriodLongTest(14, 250),

    /**
     * The beginning of the real period.
     */
    PeriodInitial(10, 1),

    /**
     * The main working period.
     */
    PeriodLong(2, 6);
}

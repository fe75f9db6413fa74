package com.ixtabex.app.rating

import com.ixtabex.app.settings.api.FetchState
import com.ixtabex.app.util.AppLogger
import java.util.Calendar
import java.util.Date

class RatingManager(
    /**
     * Store of the rating state and its timestamp.
     */
    private val ratingStore: FetchState) : RatingController {
    private var state: RatingState = ratingStore.fetchResult
    private var stateTimestamp: Date? = ratingStore.lastUpdated
    /**
     * Get logger callback
     */
    /**
     * Set callback to receive logs
     */
    var logger: AppLogger? = null
    private var ratingPeriod: RatingPeriod = RatingPeriod.PeriodMonth
    private var ratingPeriodStage: RatingPeriodStage = RatingPeriodStage.PeriodLong

    /**
     * Get current state
     */
    override val currentState: RatingState
        get() {
            // `now` is read once for all checks below. `today` is then reused to compute the end
            // date.
            val today = Calendar.getInstance()
            val now = today.time
            if (state is RatingPostponed) {
                // A postponement that has run out is stored back as idle.
                if (now.after(stateTimestamp)) {
                    setState(RatingIdle)
                }
            }
            if (state is RatingReady) {
                // Before the postpone timestamp, ready reads as idle, but the stored state stays
                // ready.
                if (now.before(stateTimestamp)) {
                    return RatingIdle
                }
            }
            if (state is RatingReady && (state as RatingReady).reason.date == null) {
                return state
            }
            if (state is RatingReady) {
                val ready = state as RatingReady
                val start = ready.reason.date ?: return state
                today.time = start
                // `days` is the Calendar field: PeriodMonth (2, 1) adds one Calendar.MONTH to the
                // reason date.
                today.add(ratingPeriod.days, ratingPeriod.count)
                val end = today.time
                return if (end.before(now)) {
                    RatingReady(ready.reason)
                } else {
                    // This Expired is only returned, not stored, so a later read can return ready.
                    RatingExpired
                }
            }
            return state
        }

    /**
     * Update state to RatingReady
     *
     * @param reason new reason
     */
    override fun markReady(reason: RatingReason) {
        // An answered request stays answered.
        if (state is RatingExpired) return
        // Keeps the earlier reason's date, so a new reason does not restart the delay.
        val ready = state as? RatingReady
        val date = ready?.reason?.date
        if (date != null) {
            reason.date = date
        }
        setState(RatingReady(reason))
    }

    /**
     * Update state to RatingPostponed
     *
     * @return `true` if state is actually changed
     */
    override fun postpone(): Boolean {
        val calendar = Calendar.getInstance()
        calendar.add(ratingPeriodStage.days, ratingPeriodStage.count)
        // The timestamp moves forward even when the state is not ready. Only the return value
        // shows whether the state changed.
        stateTimestamp = calendar.time
        ratingStore.lastUpdated = calendar.time
        if (state is RatingReady) {
            setState(RatingPostponed)
            return true
        }
        return false
    }

    /**
     * Update state to RatingExpired once the user has answered the request (like or dislike); it
     * is stored and not raised again.
     */
    override fun markAnswered() {
        setState(RatingExpired)
    }

    /**
     * Keeps the in-memory state and the store in step.
     */
    private fun setState(newState: RatingState) {
        state = newState
        ratingStore.fetchResult = newState
        logger?.debug("Rating become $state")
    }
}

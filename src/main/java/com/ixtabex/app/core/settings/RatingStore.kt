package com.ixtabex.app.core.settings

import com.ixtabex.app.rating.RatingExpired
import com.ixtabex.app.rating.RatingIdle
import com.ixtabex.app.rating.RatingPeriodStage.PeriodInitial
import com.ixtabex.app.rating.RatingPostponed
import com.ixtabex.app.rating.RatingReady
import com.ixtabex.app.rating.RatingReasonAuto
import com.ixtabex.app.rating.RatingReasonSession
import com.ixtabex.app.rating.RatingReasonUser
import com.ixtabex.app.rating.RatingState
import com.ixtabex.app.settings.api.FetchState
import com.ixtabex.app.settings.api.KeyValueStore
import java.util.Calendar
import java.util.Date

/**
 * Keeps the rating prompt state (stored by class name) and the date it waits until
 */
class RatingStore(private val store: KeyValueStore) : FetchState {

    private val firstLaunchKey = "key_first_launch"
    private val timeUntilKey = "key_time_until"
    private val stateKey = "key_current_state"
    private val stateReasonKey = "key_current_state_reason"
    private val stateReasonDateKey = "key_current_state_reason_date"

    override var fetchResult: RatingState
        get() {
            // States are stored by simple class name. Renaming a state class makes stored values
            // fall back to RatingIdle.
            val stateName = store.getString(stateKey, "RatingIdle")
            return when (stateName) {
                "RatingExpired" -> RatingExpired
                "RatingIdle" -> RatingIdle
                "RatingPostponed" -> RatingPostponed
                "RatingReady" -> {
                    // The reason and its date are read only for RatingReady. An unknown or missing
                    // name becomes RatingReasonAuto.
                    val reasonName = store.getString(stateReasonKey, "")
                    val reason = when (reasonName) {
                        "RatingReasonSession" -> RatingReasonSession()
                        "RatingReasonUser" -> RatingReasonUser()
                        "RatingReasonAuto" -> RatingReasonAuto()
                        else -> RatingReasonAuto()
                    }
                    reason.date = store.getString(stateReasonDateKey, "").toLongOrNull()?.let { Date(it) }
                    RatingReady(reason)
                }
                else -> RatingIdle
            }
        }
        set(state) {
            store.putString(stateKey, state::class.java.simpleName)
            if (state is RatingReady) {
                // The reason keys are written only for RatingReady, so an older reason may remain
                // stored for other states. A reason without a date stores an empty value.
                store.putString(stateReasonKey, state.reason::class.java.simpleName)
                store.putString(stateReasonDateKey, state.reason.date?.time?.toString() ?: "")
            }
        }

    override var lastUpdated: Date
        get() {
            // The first read ever clears the first-launch flag even when a date is already stored.
            val isFirstLaunch = store.getBoolean(firstLaunchKey, true)
            val calendar = Calendar.getInstance()
            if (isFirstLaunch) {
                store.putBoolean(firstLaunchKey, false)
                // On first launch the default becomes now plus the initial period. Later reads
                // without a stored date default to now.
                calendar.add(PeriodInitial.days, PeriodInitial.count)
            }
            val defaultDate = calendar.time
            return store.getObject(timeUntilKey, Date::class.java, defaultDate)
        }
        set(value) = store.putObject(timeUntilKey, value)
}

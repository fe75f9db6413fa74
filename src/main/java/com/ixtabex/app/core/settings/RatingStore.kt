package com.ixtabex.app.core.settings

import com.ixtabex.app.core.rating.RatingCollecting
import com.ixtabex.app.core.rating.RatingPending
import com.ixtabex.app.rating.RatingPeriodStage.PeriodInitial
import com.ixtabex.app.rating.RatingPostponed
import com.ixtabex.app.rating.RatingReady
import com.ixtabex.app.rating.RatingState
import com.ixtabex.app.core.rating.ReasonBallistic
import com.ixtabex.app.core.rating.ReasonFirmware
import com.ixtabex.app.core.rating.ReasonViewfinder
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

    override fun getFetchResult(): RatingState {
        // States are stored by simple class name. Renaming a state class makes stored values fall
        // back to RatingCollecting.
        val stateName = store.getString(stateKey, "RatingCollecting")
        return when (stateName) {
            "RatingPending" -> RatingPending
            "RatingCollecting" -> RatingCollecting
            "RatingPostponed" -> RatingPostponed
            "RatingReady" -> {
                // The reason is read only for RatingReady. An unknown or missing name becomes
                // ReasonFirmware.
                val reasonName = store.getString(stateReasonKey, "")
                val reason = when (reasonName) {
                    "ReasonViewfinder" -> ReasonViewfinder()
                    "ReasonBallistic" -> ReasonBallistic()
                    "ReasonFirmware" -> ReasonFirmware()
                    else -> ReasonFirmware()
                }
                RatingReady(reason)
            }
            else -> RatingCollecting
        }
    }

    override fun setFetchResult(state: RatingState) {
        store.putString2(stateKey, state::class.java.simpleName)
        if (state is RatingReady) {
            // The reason key is written only for RatingReady, so an older reason may remain stored
            // for other states.
            store.putString2(stateReasonKey, state.reason::class.java.simpleName)
        }
    }

    override var lastUpdated: Date
        get() {
            // The first read ever clears the first-launch flag even when a date is already stored.
            val isFirstLaunch = store.getBoolean(firstLaunchKey, true)
            val calendar = Calendar.getInstance()
            if (isFirstLaunch) {
                store.putBoolean2(firstLaunchKey, false)
                // On first launch the default becomes now plus the initial period. Later reads
                // without a stored date default to now.
                calendar.add(PeriodInitial.days, PeriodInitial.count)
            }
            val defaultDate = calendar.time
            return store.getObject(timeUntilKey, Date::class.java, defaultDate)
        }
        set(value) = store.putObject(timeUntilKey, value)
}

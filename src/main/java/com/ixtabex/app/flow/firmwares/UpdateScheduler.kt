/*
 * Registers a recurring job, through Firebase JobDispatcher, that runs FirmwareUpdateService about
 * once a day when any network is available. schedule builds the job under a fixed tag, cancels any
 * job already holding that tag, then schedules the new one. If scheduling fails, it logs the
 * message instead of throwing.
 */
package com.ixtabex.app.flow.firmwares

import android.content.Context
import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import com.ixtabex.app.util.AppLogger
import java.util.concurrent.TimeUnit

class UpdateScheduler {

    private val tag = "update_schedule"

    fun schedule(context: Context) {
        val intervalSeconds = TimeUnit.HOURS.toSeconds(24).toInt()
        val flexSeconds = TimeUnit.HOURS.toSeconds(1).toInt()

        val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))

        val builder = dispatcher.newJobBuilder()
        builder.setService(FirmwareUpdateService::class.java)
        builder.setTag(tag)
        builder.setRecurring(true)
        // The window opens 86400 seconds after scheduling and closes 3600 seconds later, at 90000.
        builder.setTrigger(Trigger.executionWindow(intervalSeconds, flexSeconds + intervalSeconds))
        builder.setLifetime(Lifetime.FOREVER)
        builder.setReplaceCurrent(true)
        builder.setConstraints(Constraint.ON_ANY_NETWORK)
        builder.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
        val job = builder.build()

        try {
            dispatcher.cancel(tag)
            // mustSchedule reports failure by throwing ScheduleFailedException, which the catch
            // below handles.
            dispatcher.mustSchedule(job)
        } catch (ex: FirebaseJobDispatcher.ScheduleFailedException) {
            AppLogger.YKN.error(ex.localizedMessage)
        }
    }
}

/*
 * Queues runs of DeviceSyncService through FirebaseJobDispatcher, either once right away or as a
 * recurring job. Both paths build a job with a tag, a network constraint and exponential retry,
 * cancel any job with that tag, then schedule it, and log a scheduling failure instead of throwing
 * it. The recurring path reads a flag in the devices store so that it schedules only once, and
 * sets the flag only after scheduling succeeds.
 */
package com.ixtabex.app.flow.device.manager

import android.content.Context
import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import com.ixtabex.app.BuildConfig
import com.ixtabex.app.core.settings.AppStores
import com.ixtabex.app.util.AppLogger
import java.util.concurrent.TimeUnit

/**
 * ### Use this class for regular sync update
 */
class DeviceSyncScheduler {

    /**
     * The two tags let the one-off job and the recurring job be cancelled and replaced
     * independently.
     */
    private val regularJobTag = "device_schedule_regular"
    private val nowJobTag = "device_schedule_now"

    /**
     * Start sync now
     *
     * @param context application context object
     */
    fun scheduleNow(context: Context) {

        val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))

        val builder = dispatcher.newJobBuilder()

        with(builder) {
            setService(DeviceSyncService::class.java)
            setTag(nowJobTag)
            setTrigger(Trigger.NOW)
            setLifetime(Lifetime.UNTIL_NEXT_BOOT)
            setConstraints(Constraint.ON_ANY_NETWORK)
            setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
        }

        val job = builder.build()

        try {
            with(dispatcher) {
                // Cancelling first leaves at most one pending one-off job after repeated calls;
                // mustSchedule signals failure by throwing ScheduleFailedException, which the
                // catch turns into a log line.
                cancel(nowJobTag)
                mustSchedule(job)
            }
        } catch (e: FirebaseJobDispatcher.ScheduleFailedException) {
            AppLogger.YKN.error(e.localizedMessage)
        }

    }

    /**
     * Start recurring sync update
     *
     * @param context application context
     */
    fun scheduleRegular(context: Context) {
        val tempState = AppStores(context).createDevicesStore()

        // regular job is already scheduled
        if (tempState.isUpdateSetUp) {
            // The flag is kept in the devices store, so later calls return here for as long as it
            // stays true.
            return
        }

        val period: Int

        // real interval of update
        period = if (BuildConfig.FLAVOR == "prod") {
            TimeUnit.HOURS.toSeconds(24).toInt()
        } else {
            TimeUnit.MINUTES.toSeconds(30).toInt()
        }

        // job periodic time
        val periodicTime = period

        // time interval for check accuracy
        val periodicFlex = TimeUnit.MINUTES.toSeconds(1).toInt()

        val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))

        val builder = dispatcher.newJobBuilder()

        with(builder) {
            setService(DeviceSyncService::class.java)
            setTag(regularJobTag)
            setRecurring(true)
            // The window starts at the period and closes one minute later: in prod, 86400 to 86460
            // seconds after scheduling.
            setTrigger(Trigger.executionWindow(periodicTime, periodicTime + periodicFlex))
            setLifetime(Lifetime.FOREVER)
            setConstraints(Constraint.ON_ANY_NETWORK)
            setReplaceCurrent(true)
            setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
        }

        val job = builder.build()

        try {
            with(dispatcher) {
                cancel(regularJobTag)
                mustSchedule(job)
            }
            // The flag is set only after mustSchedule returns, so a failed schedule leaves it
            // false and the next call tries again.
            tempState.isUpdateSetUp = true
        } catch (e: FirebaseJobDispatcher.ScheduleFailedException) {
            AppLogger.YKN.error(e.localizedMessage)
        }

    }

}

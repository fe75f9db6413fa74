/*
 * Background job that checks the device history for firmware updates and posts a notification when
 * any exist. The request and the check run on a worker thread through doAsync, so onStartJob
 * returns true to keep the job alive until jobFinished is called. jobFinished asks for a
 * reschedule only when the request failed.
 */
package com.ixtabex.app.flow.firmwares

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.ixtabex.app.flow.device.history.DevicesHistory
import com.ixtabex.app.util.NotificationHelper
import org.jetbrains.anko.doAsync

class FirmwareUpdateService : JobService() {

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        doAsync {
            val history = DevicesHistory.getInstance(applicationContext)
            val result = FirmwareFacade.requestUpdatesFor(history.getAll())

            // Only a failed request leaves value null; an empty list still runs the check and
            // finishes without a reschedule.
            if (result.value != null) {
                UpdateChecker(applicationContext)
                    .also { updateChecker ->
                        updateChecker.checkForUpdate(history.getAll(), result.value)
                        if (updateChecker.updateManager.allUpdateExists.isNotEmpty()) {
                            NotificationHelper.showUpdateNotification(
                                applicationContext,
                                updateChecker.updateManager.allUpdateExists
                            )
                        }
                    }
                jobFinished(jobParameters, false)
            } else {
                // Request failed: ask the dispatcher to reschedule
                jobFinished(jobParameters, true)
            }
        }

        return true
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return false
    }

}

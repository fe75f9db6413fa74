package com.ixtabex.app.flow.device.manager

import android.content.Context
import android.os.Environment
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.ixtabex.app.catalog.cache.DiskImageCache
import com.ixtabex.app.device.image.DeviceSyncTask
import com.ixtabex.app.core.settings.AppStores
import com.ixtabex.app.net.ApiService
import com.ixtabex.app.util.AppLogger
import org.jetbrains.anko.doAsync
import java.io.File

/**
 * ### This service makes whole work of device images sync ###
 *
 * @see DiskImageCache
 * @see DeviceSyncTask
 */
class DeviceSyncService : JobService() {
    /**
     * Returns true because the sync runs on a background thread. jobFinished is called from that
     * thread once the sync returns or throws.
     */
    override fun onStartJob(jobParameters: JobParameters): Boolean {

        doAsync {

            val tempState = AppStores(applicationContext).createDevicesStore()
            val folder = getStorageDir(applicationContext)

            //create storage
            if (!folder.exists() && !folder.mkdirs()) {
                // Failure is only logged. The sync still runs against this folder.
                AppLogger.getRemoteDevicesLogger().debug("Error creating directory")
            }

            //run sync; the job is finished even when the sync throws
            try {
                DeviceSyncTask(ApiService.createService())
                        .sync(DiskImageCache(folder), tempState)
            } finally {
                // false asks the dispatcher not to reschedule this run.
                jobFinished(jobParameters, false)
            }
        }

        return true
    }

    /**
     * false means a stopped job is not rescheduled. The background block started in onStartJob is
     * not cancelled here.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return false
    }


    private fun getStorageDir(context: Context): File {

        // Uses app-specific external storage when it is mounted or not removable. Otherwise it
        // falls back to internal filesDir.
        val path = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() ||
                !Environment.isExternalStorageRemovable()) {
            context.getExternalFilesDir(null)?.path
        } else {
            context.filesDir.path
        }

        return File("$path${File.separator}stream_vision_devices")
    }
}

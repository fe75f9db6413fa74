/*
 * A loader whose background load reads the phone's ANDROID_ID and uploads the given device
 * statistics. It builds a StatisticsUploader on a new API service for each load. The load's result
 * is the uploader's RemoteResult.
 */
package com.ixtabex.app.flow.main

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.ixtabex.app.zip.StatisticsUploader
import com.ixtabex.app.flow.livestream.CachedAsyncLoader
import com.ixtabex.app.net.ApiService
import com.ixtabex.app.net.RemoteResult

class StatisticsUploadTask(context: Context,
                           private val statistics: List<StatisticsUploader.DeviceStatistic>) : CachedAsyncLoader<RemoteResult<Boolean>>(context) {

    @SuppressLint("HardwareIds")
    override fun loadInBackground(): RemoteResult<Boolean> {
        // This ID identifies the phone in the upload.
        val phoneId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val statsUploader = StatisticsUploader(ApiService.createService())
        return statsUploader.uploadStatistics(phoneId, statistics)
    }
}

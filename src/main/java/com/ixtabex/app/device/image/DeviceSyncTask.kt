/*
 * Fetches devices changed since the timestamp held in ImageCacheState, saves their descriptions,
 * and moves that timestamp up to the newest lastChangedAt received. It then downloads logos for
 * the fetched devices plus those still pending from earlier runs. loadImages keeps the pending
 * list current by removing each image it saves and adding each one that fails, so failures are
 * retried on the next sync. sync returns RemoteResult with whether every image loaded, or with a
 * ResponseError when the fetch is not OK.
 */
package com.ixtabex.app.device.image

import android.graphics.BitmapFactory
import com.ixtabex.app.description.DeviceRepository
import com.ixtabex.app.description.toDeviceDescription
import com.ixtabex.app.catalog.cache.ImageCache
import com.ixtabex.app.catalog.cache.scaleToFit
import com.ixtabex.app.settings.api.ImageCacheState
import com.ixtabex.app.net.ApiService
import com.ixtabex.app.net.ErrorParser
import com.ixtabex.app.net.RemoteResult
import com.ixtabex.app.net.ResponseCode
import com.ixtabex.app.net.ResponseError
import com.ixtabex.app.util.AppLogger
import okhttp3.OkHttpClient
import okhttp3.Request

class DeviceSyncTask(private val apiService: ApiService) {

    fun sync(
        diskFiles: ImageCache,
        devicesStoreHelper: ImageCacheState
    ): RemoteResult<Boolean> {
        // Only raised, never lowered: stored 100 with devices changed at 90 and 150 ends at 150.
        var newTimestamp = devicesStoreHelper.timestamp
        AppLogger.getRemoteDevicesLogger().debug(
            "Start loading devices task with timestamp: $newTimestamp"
        )

        val devicesCall = apiService.getDevices(newTimestamp)
        val response = ApiService.executeSafely(devicesCall)

        return if (response.code() == ResponseCode.CODE_OK.code) {
            val remoteDevices = response.body()
            val deviceRepository = DeviceRepository()
            val imagesToLoad = ArrayList<ImageToLoad>()
            AppLogger.getRemoteDevicesLogger().debug("Fetch success, got ${remoteDevices?.size}")
            remoteDevices?.forEach {
                imagesToLoad.add(ImageToLoad(it.sku, it.logo))
                if (it.lastChangedAt > newTimestamp) {
                    newTimestamp = it.lastChangedAt
                }
                deviceRepository.saveDescription(it.toDeviceDescription())
            }
            deviceRepository.close()
            AppLogger.getRemoteDevicesLogger().debug("New timestamp for device loading is $newTimestamp")
            // Stored before any image loads, so a failed image does not hold the timestamp back;
            // the pending list carries it instead.
            devicesStoreHelper.timestamp = newTimestamp
            // Fetched images come first, then pending ones; a sku in both lists is requested
            // twice.
            val success = loadImages(imagesToLoad + devicesStoreHelper.imagesToLoad, diskFiles, devicesStoreHelper)
            RemoteResult(success, null)
        } else {
            // the error body can be read only once
            val errorBody = response.errorBody()?.string()
            AppLogger.getRemoteDevicesLogger().error("Error during devices fetch: " + errorBody)
            val error = ResponseError(
                response.code(),
                ErrorParser.getErrorMessage(response.code(), errorBody ?: "")
            )
            RemoteResult(null, error)
        }
    }

    /**
     * Returns true only if every image was saved; a failure sets success to false but the loop
     * goes on with the rest.
     */
    private fun loadImages(
        imagesToLoad: List<ImageToLoad>,
        diskFiles: ImageCache,
        devicesStoreHelper: ImageCacheState
    ): Boolean {
        var success = true
        val client = OkHttpClient()


        imagesToLoad.forEach { image ->
            try {
                val request = Request.Builder().url(image.path).build()
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val bitmap = BitmapFactory.decodeStream(response.body()?.byteStream())
                        diskFiles.save(diskFiles.fullImageName(image.sku), bitmap.scaleToFit(650))
                        diskFiles.save(diskFiles.smallImageName(image.sku), bitmap.scaleToFit(200))
                        // Removed only after both sizes are saved.
                        devicesStoreHelper.removeImageToLoad(image)
                        AppLogger.getRemoteDevicesLogger().debug(
                            "bitmap ${image.path} scaled and saved " +
                                    "(originally ${bitmap.width}x${bitmap.height})"
                        )
                    } else {
                        success = false
                        AppLogger.getRemoteDevicesLogger().error("Error during load image for Device - " + image.path)
                        devicesStoreHelper.addImageToLoad(image)
                    }
                }
            } catch (e: Exception) {
                success = false
                AppLogger.getRemoteDevicesLogger().error("Error during load image for Device - " + image.path)
                devicesStoreHelper.addImageToLoad(image)
            }
        }

        return success
    }
}

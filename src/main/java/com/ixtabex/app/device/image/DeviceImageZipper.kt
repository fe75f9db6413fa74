/*
 * Fetches the device list, replaces the stored device descriptions with it, and downloads each
 * device logo. Each logo is rendered at five density scales, in a large and a small size. Each
 * scale's files are then zipped into a .zip in cacheDir named after that scale's directory.
 * zipDeviceImages builds one DrawablePackage per imageScales entry before calling
 * downloadAndScale, which appends the saved files to those shared packages; the zip loop then
 * archives and deletes them. A non-OK response only logs the error body.
 */
package com.ixtabex.app.device.image

import android.graphics.BitmapFactory
import com.ixtabex.app.description.DeviceRepository
import com.ixtabex.app.description.toDeviceDescription
import com.ixtabex.app.catalog.cache.ImageCache
import com.ixtabex.app.catalog.cache.scaleToFit
import com.ixtabex.app.zip.ZipUtils
import com.ixtabex.app.net.ApiService
import com.ixtabex.app.net.ResponseCode
import com.ixtabex.app.util.AppLogger
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

class DeviceImageZipper(private val api: ApiService) {

    fun zipDeviceImages(imageCache: ImageCache, cacheDir: File) {
        val devicesCall = api.getDevices(1588602039)
        val response = ApiService.executeSafely(devicesCall)

        if (response.code() == ResponseCode.CODE_OK.code) {
            val deviceRepository = DeviceRepository()
            // The stored devices are replaced only by a successful fetch; a failed one keeps them.
            deviceRepository.clear()
            val remoteDevices = response.body()
            val imagesToLoad = ArrayList<ImageToLoad>()
            // A null body leaves imagesToLoad empty, so every package stays empty and the loop
            // below logs one error per scale.
            remoteDevices?.forEach {
                imagesToLoad.add(ImageToLoad(it.sku, it.logo))
                deviceRepository.saveDescription(it.toDeviceDescription())
            }
            // Closed after all descriptions are saved and before any image is downloaded.
            deviceRepository.close()
            val localImages: MutableList<DrawablePackage> = ArrayList<DrawablePackage>()
            for (imageScale in imageScales) {
                // mkdir creates only the last path level, so cacheDir must already exist; an
                // existing directory is fine because the result is ignored.
                File(cacheDir, imageScale.directory).mkdir()
                val images = ArrayList<File>()
                localImages.add(DrawablePackage(imageScale, images))
            }

            downloadAndScale(imagesToLoad, imageCache, localImages)
            AppLogger.getRemoteDevicesLogger().debug("Going to zip $localImages")
            localImages.forEach { localImage ->
                if (localImage.images.isEmpty())
                    AppLogger.getRemoteDevicesLogger().error("No new images for the zip")
                else {
                    // For the hdpi package this is cacheDir/drawable-hdpi.zip.
                    val archivePath = File(cacheDir, localImage.imageScale.directory + ".zip").absolutePath
                    val toArchive = localImage.images.map { it.absolutePath }.toTypedArray()
                    if (!ZipUtils.zipFiles(toArchive, archivePath))
                        AppLogger.getRemoteDevicesLogger().error("Cannot zip for ${localImage.imageScale.directory}")
                    else
                        AppLogger.getRemoteDevicesLogger().debug("Images for ${localImage.imageScale.directory} zre zipped")
                    // Scaled files are deleted whether or not zipping succeeded.
                    localImage.images.forEach {
                        AppLogger.getRemoteDevicesLogger().debug("Removing file ${it.path}")
                        it.delete()
                    }
                }
            }
        } else
            AppLogger.getRemoteDevicesLogger().error("Error during devices fetch: " + response.errorBody()?.string())
    }

    /**
     * Downloads each logo once with one new OkHttpClient and decodes it to a single bitmap. For
     * every package it then saves two scaled copies through imageCache and appends the returned
     * paths, so each package gains a large and a small file per successful download. A
     * non-successful response is logged and adds nothing.
     */
    private fun downloadAndScale(imagesToLoad: List<ImageToLoad>,
                                 imageCache: ImageCache,
                                 localImages: List<DrawablePackage>) {
        val client = OkHttpClient()

        imagesToLoad.forEach { image ->
            val request = Request.Builder().url(image.path).build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val bitmap = BitmapFactory.decodeStream(response.body()?.byteStream())
                    localImages.forEach { scaledImages ->
                        val scaled = bitmap.scaleToFit((650 * scaledImages.imageScale.multiplier).toInt())
                        val scaledImagePath = imageCache.save(
                            getImagePath(image.sku, scaledImages.imageScale.directory),
                            scaled
                        )
                        val smallScaled = bitmap.scaleToFit((200 * scaledImages.imageScale.multiplier).toInt())
                        val scaledIconPath = imageCache.save(
                            getSmallImagePath(image.sku, scaledImages.imageScale.directory),
                            smallScaled
                        )
                        scaledImages.images.add(File(scaledImagePath))
                        scaledImages.images.add(File(scaledIconPath))
                    }
                } else
                    AppLogger.getRemoteDevicesLogger().error("Error during load image for Device - " + image.path)
            }
        }
    }

    data class ImageScaleData(val multiplier: Double, val directory: String)

    data class DrawablePackage(val imageScale: ImageScaleData, val images: MutableList<File>)

    /**
     * Multipliers follow the 4:3:2:1.5:1 density ratio from xxxhdpi down to mdpi, relative to the
     * xxxhdpi size; list order sets package order.
     */
    private val imageScales = listOf(
        ImageScaleData(1.0 / 1.0, "drawable-xxxhdpi"),
        ImageScaleData(3.0 / 4.0, "drawable-xxhdpi"),
        ImageScaleData(1.0 / 2.0, "drawable-xhdpi"),
        ImageScaleData(3.0 / 8.0, "drawable-hdpi"),
        ImageScaleData(1.0 / 4.0, "drawable-mdpi"))
}

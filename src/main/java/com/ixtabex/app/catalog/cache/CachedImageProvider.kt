/*
 * Serves device images from an ImageCache and label text from a DeviceStore; uncached images give
 * null and reset deletes the cached files.
 */
package com.ixtabex.app.catalog.cache

import android.content.Context
import android.graphics.Bitmap
import com.ixtabex.app.brand.DescriptionProvider
import com.ixtabex.app.description.DeviceStore

class CachedImageProvider(
    private val descriptionPersist: DeviceStore,
    private val diskFiles: ImageCache
) : DescriptionProvider() {

    override fun loadIcon(context: Context, sku: String) = loadImage(diskFiles.fullImageName(sku))

    override fun loadPlaceholder(context: Context, sku: String) =
        loadImage(diskFiles.smallImageName(sku))

    private fun loadImage(imageName: String): Bitmap? {
        return if (diskFiles.exists(imageName)) {
            diskFiles.load(imageName)
        } else {
            null
        }
    }

    override fun loadLabel(context: Context, sku: String, locale: String): String? {
        val description = descriptionPersist.findDescription(sku) ?: return null
        // Prefers the entry for the requested locale, else the first entry, e.g. locale "de" with
        // entries en and fr gives the en text; no entries give an empty string.
        val detail = description.descriptions.find { it.locale == locale }?.detail
                ?: description.descriptions.firstOrNull()?.detail
        return detail ?: ""
    }

    override fun reset() {
        diskFiles.clear()
    }
}

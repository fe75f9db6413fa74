/*
 * Base for a keyed image store; full and small image keys are the prefix, an underscore and the
 * SKU, so SKU 123 maps to full_image_123.
 */
package com.ixtabex.app.catalog.cache

import android.graphics.Bitmap

abstract class ImageCache {

    val fullImageKey = "full_image"
    val smallImageKey = "small_image"

    fun smallImageName(sku: String) = "${smallImageKey}_$sku"

    fun fullImageName(sku: String) = "${fullImageKey}_$sku"

    abstract fun save(key: String, data: Bitmap): String?

    abstract fun load(key: String): Bitmap?

    abstract fun exists(key: String): Boolean

    abstract fun clear()
}

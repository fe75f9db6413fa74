/*
 * Tracks whether image updates are set up, an integer timestamp, and a list of images still to
 * load.
 */
package com.ixtabex.app.settings.api

import com.ixtabex.app.device.image.ImageToLoad

interface ImageCacheState {
    var isUpdateSetUp: Boolean
    var timestamp: Int

    val imagesToLoad: List<ImageToLoad>

    fun addImageToLoad(imageToLoad: ImageToLoad)

    fun removeImageToLoad(imageToLoad: ImageToLoad)
}

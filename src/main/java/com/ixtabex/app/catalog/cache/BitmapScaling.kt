package com.ixtabex.app.catalog.cache

import android.graphics.Bitmap

/** Scales the bitmap so that its longer side equals [maxSize], keeping the aspect ratio. */
fun Bitmap.scaleToFit(maxSize: Int): Bitmap {
    val newWidth: Int
    val newHeight: Int

    if (width >= height) {
        newWidth = maxSize
        // For example, 400x200 with maxSize 100 gives 100x50.
        newHeight = Math.round(maxSize / (width.toFloat() / height))
    } else {
        newHeight = maxSize
        newWidth = Math.round(maxSize / (height.toFloat() / width))
    }

    // Smaller images are enlarged as well. Filtering is off.
    return Bitmap.createScaledBitmap(this, newWidth, newHeight, false)
}

/*
 * Holds the data one device row shows: optional image, name, description and brand logo.
 */
package com.ixtabex.app.flow.developer

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

data class DeviceItemProps(
    val image: Bitmap?,
    val name: String,
    val description: String,
    val brand: Drawable)

/*
 * Builds relative paths of the form directory/ic_device_image_<sku>.png and a small variant; sku
 * A1 in drawable-mdpi gives drawable-mdpi/ic_device_image_small_A1.png.
 */
package com.ixtabex.app.device.image

fun getImagePath(sku: String, directory: String): String = buildImagePath(sku, directory)

fun getSmallImagePath(sku: String, directory: String): String = buildSmallImagePath(sku, directory)

private fun buildImagePath(sku: String, directory: String) = directory + "/" + "ic_device_image_$sku.png"

private fun buildSmallImagePath(sku: String, directory: String) =
    directory + "/" + "ic_device_image_small_$sku.png"

/*
 * Loads device images and description text from the app's bundled Android resources, resolving
 * each resource id through getResourceId from a resource type, a name prefix and the SKU. The full
 * image and the placeholder differ only in prefix, and the label reads a string resource. A
 * missing resource is logged and yields null; reset has nothing to clear.
 */
package com.ixtabex.app.catalog.assets

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixtabex.app.brand.DescriptionProvider
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.extensions.getResourceId

class ResourceImageProvider : DescriptionProvider() {

    private val drawableType = "drawable"
    private val stringType = "string"
    private val descriptionKeyPrefix = "DeviceDetails_Description_"
    private val imagePrefix = "ic_device_image_"
    private val smallImagePrefix = "ic_device_image_small_"

    override fun loadIcon(context: Context, sku: String): Bitmap? {
        return try {
            BitmapFactory.decodeResource(context.resources, getResId(context, drawableType, imagePrefix, sku))
        } catch (ex: Resources.NotFoundException) {
            AppLogger.YKN.error(ex.localizedMessage)
            null
        }
    }

    override fun loadPlaceholder(context: Context, sku: String): Bitmap? {
        return try {
            BitmapFactory.decodeResource(context.resources, getResId(context, drawableType, smallImagePrefix, sku))
        } catch (ex: Resources.NotFoundException) {
            AppLogger.YKN.error(ex.localizedMessage)
            null
        }
    }

    override fun loadLabel(context: Context, sku: String, locale: String): String? {
        return try {
            // The string follows the context's own resource configuration, so the locale argument
            // plays no part in which text is returned.
            context.getString(getResId(context, stringType, descriptionKeyPrefix, sku))
        } catch (ex: Resources.NotFoundException) {
            AppLogger.YKN.error(ex.localizedMessage)
            null
        }
    }

    override fun reset() {}

    private fun getResId(context: Context, type: String, prefix: String, sku: String) =
        context.getResourceId(type, prefix, sku)
}

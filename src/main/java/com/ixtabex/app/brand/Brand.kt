/*
 * Builds Brand objects from Gson JSON through CONVERTER and maps brand ids to drawable logo
 * resources through getResourceId with a fixed name prefix. A Brand reads id and color while it is
 * constructed, so a bad field fails during conversion.
 */
package com.ixtabex.app.brand

import android.content.Context
import android.graphics.Color
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixtabex.app.util.CollectionConverter
import com.ixtabex.app.util.extensions.getResourceId

class Brand private constructor(jsonObject: JsonObject) {

    /**
     * A missing "id" key or a non-numeric value throws here, while the Brand is being built.
     */
    val id = jsonObject["id"].asInt
    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    private val color = Color.parseColor(jsonObject["color"].asString)

    /**
     * This has no fallback, unlike resolveLogo, so whatever getResourceId throws reaches the
     * caller.
     */
    fun getLogoResource(context: Context): Int =
        context.getResourceId(DRAWABLE_LOCATION, LOGO_STUB, id.toString())

    companion object {

        private const val DRAWABLE_LOCATION = "drawable"
        private const val LOGO_STUB = "ic_brand_image_"

        val CONVERTER: CollectionConverter.Converter<JsonElement, Brand> = BrandConverter

        // Needs only an id, not a Brand; for example, brandId 3 asks getResourceId for the stub
        // with "3".
        fun resolveLogo(context: Context, brandId: Int): Int {
            return try {
                context.getResourceId(
                    DRAWABLE_LOCATION,
                    LOGO_STUB,
                    brandId.toString(),
                )
            } catch (_: RuntimeException) {
                // Unknown brand ids fall back to the image of brand 9.
                context.getResourceId(DRAWABLE_LOCATION, LOGO_STUB, "9")
            }
        }
    }

    /**
     * asJsonObject throws IllegalStateException when the element is not a JSON object.
     */
    private object BrandConverter : CollectionConverter.Converter<JsonElement, Brand> {
        override fun convert(item: JsonElement): Brand {
            val json = item.asJsonObject
            return Brand(jsonObject = json)
        }
    }
}

/*
 * Turns a remote device response into a DeviceDescription, mapping each translation, in order, to
 * a DetailLocale keyed by its locale; the brand is reduced to its id.
 */
package com.ixtabex.app.description

import com.ixtabex.app.flow.firmwares.ResponseRemoteDevice
import com.ixtabex.app.flow.firmwares.ResponseRemoteTranslation

fun ResponseRemoteDevice.toDeviceDescription() = DeviceDescription(
        sku = sku, deviceName = name, imagePath = logo, brandId = brand.id,
        descriptions = description.translations.map {
            toDetailLocale(it)
        }
)

private fun toDetailLocale(translation: ResponseRemoteTranslation) = DetailLocale(
        locale = translation.locale,
        detail = translation.translation
)

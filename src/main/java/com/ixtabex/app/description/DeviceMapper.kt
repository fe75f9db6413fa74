/*
 * Converts a stored DeviceEntity into two models: the full DeviceDescription with locale texts,
 * and the brand package's three-field model aliased as Device. It also turns a DeviceDescription
 * back into an entity; the public functions only delegate to private builders.
 */
package com.ixtabex.app.description

import com.ixtabex.app.brand.DeviceDescription as Device
import io.realm.RealmList

object DeviceMapper {
    fun toEntity(from: DeviceDescription) = toNewEntity(from)

    fun toDescription(from: DeviceEntity) = toDescriptionWithLocales(from)

    fun toDevice(from: DeviceEntity?) = toDeviceModel(from)

    /**
     * A null entity, such as a missed findFirst, maps to null.
     */
    private fun toDeviceModel(from: DeviceEntity?) = if (from != null) {
        Device(from.sku, from.deviceName, from.brandId)
    } else {
        null
    }

    /**
     * Details start empty; saveDescription adds them after this entity has been copied into Realm.
     */
    private fun toNewEntity(from: DeviceDescription) = DeviceEntity(
        sku = from.sku,
        deviceName = from.deviceName,
        brandId = from.brandId,
        deviceImage = from.imagePath,
        details = RealmList()
    )

    private fun toDescriptionWithLocales(from: DeviceEntity) = DeviceDescription(
            sku = from.sku,
            deviceName = from.deviceName,
            imagePath = from.deviceImage,
            brandId = from.brandId,
            descriptions = from.details.map {
                DetailLocale(
                        locale = it.locale,
                        detail = it.detail
                )
            }
    )
}

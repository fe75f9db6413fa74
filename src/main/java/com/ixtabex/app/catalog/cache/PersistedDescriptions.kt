/*
 * Exposes devices saved in a DeviceStore as a DescriptionSource: lookups read the store, refresh
 * clears it, and no brand is ever found.
 */
package com.ixtabex.app.catalog.cache

import com.ixtabex.app.brand.Brand
import com.ixtabex.app.brand.DescriptionSource
import com.ixtabex.app.brand.DeviceDescription
import com.ixtabex.app.description.DeviceStore

class PersistedDescriptions(private val descriptionPersist: DeviceStore) : DescriptionSource {

    /**
     * Each device contributes the text before the first space of its name, so "Helion XQ50" gives
     * "Helion"; duplicates are kept, one entry per device.
     */
    override fun getNames() =
        listDevices().asSequence().map { describe(it.deviceName) }.filterNotNull().toList()

    override fun listDevices() = descriptionPersist.findAll()

    override fun findDevice(sku: String?, exact: Boolean): DeviceDescription? {
        sku?.let {
            return descriptionPersist.findDevice(sku)
        }
        return null
    }

    override fun findBrand(device: DeviceDescription?): Brand? {
        return null
    }

    override fun refresh() {
        descriptionPersist.clear()
    }

    /** Returns the part of the device name before the first space. */
    private fun describe(description: String): String? {
        // A name without a space is returned whole.
        val index = description.indexOf(' ')

        return when {
            index > -1 -> {
                description.substring(0, index).trim { it <= ' ' }
            }
            else -> description
        }
    }
}

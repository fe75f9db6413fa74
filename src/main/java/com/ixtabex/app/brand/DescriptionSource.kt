package com.ixtabex.app.brand

interface DescriptionSource {

    /**
     * DescriptionRegistry passes ignoreDemo true to stop its default-sku fallback.
     */
    fun getDescription(name: String?, ignoreDemo: Boolean = false): DeviceDescription?

    fun listDevices(): List<DeviceDescription>

    fun findBrand(brand: DeviceDescription?): Brand?

    fun getNames(): List<String>

    fun refresh()
}

package com.ixtabex.app.brand

interface DescriptionSource {

    /**
     * DescriptionRegistry passes exact true to stop its default-sku fallback.
     */
    fun findDevice(sku: String?, exact: Boolean = false): DeviceDescription?

    fun listDevices(): List<DeviceDescription>

    fun findBrand(brand: DeviceDescription?): Brand?

    fun getNames(): List<String>

    fun refresh()
}

/*
 * Read and clear operations on stored devices, looked up by SKU.
 */
package com.ixtabex.app.description

import com.ixtabex.app.brand.DeviceDescription as Device

interface DeviceStore {
    fun findAll(): List<Device>
    fun findDevice(sku: String): Device?
    fun findDescription(sku: String): DeviceDescription?
    fun clear()
}

/*
 * Read-only identity of a device: SKU, serial number and hardware version.
 */
package com.ixtabex.app.flow.device.api2

interface DeviceEssential {
    val sku : String
    val serialNumber : String
    val hardwareVersion : String
}

package com.ixtabex.app.flow.device.api2

import com.ixtabex.app.fake.device.StubDevice
import com.ixtabex.app.flow.device.api2.network.DeviceInfo
import com.ixtabex.app.flow.device.api2.network.RegularDevice

object DeviceHelper {

    /**
     * Convenience function to figure out which SDP file to use
     * @param device target device or null
     */
    fun getSdpFileName(device: Device?): String {
        // A null device or a BPNV device gets client.sdp. Any other device, including StubDevice,
        // gets bpnv.sdp.
        return if (device == null) "client.sdp" else if (!isBpnvDevice(device)) "bpnv.sdp" else "client.sdp"
    }

    /**
     * Is this is BPNV device?
     * @param device target device
     * @return are parameters supported?
     */
    fun isBpnvDevice(device: Device): Boolean {
        return if (device is StubDevice) {
            false
        } else {
            device is RegularDevice && device.info.hasParameters()
        }
    }

    /**
     * Convenience function to get feature support from device's info
     * @param info device's info or null
     * @return is the feature supported?
     */
    @JvmStatic
    fun supportsFeature(info: DeviceInfo?): Boolean {
        // Null info means unsupported. Info without parameters always qualifies. Info with
        // parameters needs software major version 2 or higher.
        return if (info == null) false else !info.hasParameters() || info.softwareVersion.major >= 2
    }

}

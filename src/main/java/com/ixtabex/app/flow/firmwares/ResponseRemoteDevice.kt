/*
 * Describes one remote device by SKU, with its name, logo, brand, project, description and change
 * stamp.
 */
package com.ixtabex.app.flow.firmwares

data class ResponseRemoteDevice(
        val sku: String,
        val name: String,
        val logo: String,
        val brand: ResponseRemoteBrand,
        val lastChangedAt: Int,
        val project: ResponseDeviceProject,
        val description: ResponseRemoteDescription
)

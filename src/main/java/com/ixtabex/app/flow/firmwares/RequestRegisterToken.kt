/*
 * Request body pairing a token with a device, type and vendor.
 */
package com.ixtabex.app.flow.firmwares

data class RequestRegisterToken(val token: String,
                                val deviceId: String,
                                val typeId: Int,
                                val vendorId: String)

/*
 * One firmware the server offers for a device SKU, with version, byte size, CRC32 checksum and
 * optional description.
 */
package com.ixtabex.app.flow.firmwares

data class ResponseFirmware(val sku: String,
                            val version: Int,
                            val sizeInBytes: Int,
                            val crc32: String,
                            val deviceVersion: String,
                            val description: String? = "")

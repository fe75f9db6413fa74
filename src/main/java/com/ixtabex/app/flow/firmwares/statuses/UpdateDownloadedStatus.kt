/*
 * Marks a firmware update as downloaded, keeping its version and byte size. It is usually built
 * from the UpdateExistsStatus it followed, taking that status's new version and size. It can also
 * be rebuilt from JSON written by toJson, where the version is stored as its string form and read
 * back with SoftVersion.parse.
 */
package com.ixtabex.app.flow.firmwares.statuses

import com.google.gson.JsonObject
import com.ixtabex.app.flow.device.api2.model.SoftVersion
import com.ixtabex.app.flow.firmwares.Status
import com.ixtabex.app.flow.firmwares.Versioned

/**
 * Status Update-Downloaded.
 */
class UpdateDownloadedStatus(val softwareVersion: SoftVersion,
                             private val sizeInBytes: Int)
    : Status(), Versioned {

    override val version: SoftVersion get() = softwareVersion

    constructor(status : UpdateExistsStatus) : this(status.newVersion, status.sizeInBytes)

    companion object {
        private const val KEY_SOFTWARE_VERSION = "key_software_version"
        private const val KEY_SIZE = "key_size"
    }

    /**
     * Both keys must be present, since get returns null for a missing key and the as* call then
     * throws.
     */
    constructor(jStatus : JsonObject) : this(SoftVersion.parse(jStatus.get(KEY_SOFTWARE_VERSION).asString),
                                             jStatus.get(KEY_SIZE).asInt)

    override fun toJson(): JsonObject {
        val json = JsonObject().apply {
            addProperty(KEY_SOFTWARE_VERSION, softwareVersion.toString())
            addProperty(KEY_SIZE, sizeInBytes)
        }
        return json
    }

}

/*
 * Describes an available firmware update: its new version, size in bytes, CRC string and
 * description. Instances come from a server ResponseFirmware combined with the current
 * SoftVersion, or from JSON through fromJson. fromJson returns null when a required key is
 * missing, where other statuses throw. toJson writes all four keys, so its output reads back
 * through fromJson unchanged.
 */
package com.ixtabex.app.flow.firmwares.statuses

import com.google.gson.JsonObject
import com.ixtabex.app.flow.device.api2.model.SoftVersion
import com.ixtabex.app.flow.firmwares.ResponseFirmware
import com.ixtabex.app.flow.firmwares.Status
import com.ixtabex.app.flow.firmwares.Versioned

/**
 * Status Update-Exists.
 */
class UpdateExistsStatus(@JvmField val newVersion: SoftVersion,
                         @JvmField val sizeInBytes: Int,
                         @JvmField val crcHash: String,
                         val description: String)
    : Status(), Versioned {

    companion object {

        private const val KEY_NEW_VERSION = "key_new_version"
        private const val KEY_SIZE_IN_BYTES = "key_size_in_bytes"
        private const val KEY_CRC = "key_crc"
        private const val KEY_DESCRIPTION = "description"

        /**
         * Firmware fields must be present, except description.
         */
        private fun isDataValid(obj: JsonObject): Boolean =
                obj.has(KEY_NEW_VERSION) &&
                        obj.has(KEY_SIZE_IN_BYTES) &&
                        obj.has(KEY_CRC)

        @JvmStatic
        fun fromJson(jsonObject: JsonObject): UpdateExistsStatus? {
            var status: UpdateExistsStatus? = null
            // Only the presence of the keys is checked. A present key holding the wrong type still
            // throws in the as* calls below.
            if (isDataValid(jsonObject)) {

                // A missing or JSON-null description becomes an empty string, so description is
                // never null.
                val description = if (jsonObject.has(KEY_DESCRIPTION)) {
                    if (!jsonObject.get(KEY_DESCRIPTION).isJsonNull) {
                        jsonObject.get(KEY_DESCRIPTION).asString
                    } else ""
                } else ""

                val newVersion: SoftVersion = SoftVersion.parse(jsonObject.get(KEY_NEW_VERSION).asString)
                status = UpdateExistsStatus(
                        newVersion = newVersion,
                        sizeInBytes = jsonObject.get(KEY_SIZE_IN_BYTES).asInt,
                        crcHash = jsonObject.get(KEY_CRC).asString,
                        description = description)
            }
            return status
        }

    }

    override val version: SoftVersion get() = newVersion

    constructor(firmware: ResponseFirmware,
                softwareVersion : SoftVersion
    ) : this (softwareVersion.withCode(firmware.version),
              firmware.sizeInBytes,
              firmware.crc32,
              firmware.description ?: "")

    /**
     * Uses truncating integer division by 1024. For example, 1023 gives 1023B, 1536 gives 1Kb, and
     * 3000000 gives 2Mb (3000000/1024 = 2929, then /1024 = 2).
     */
    fun getPrettySize(): String {
        return if ((sizeInBytes/1024) == 0) "${sizeInBytes}B" else
            if ((sizeInBytes/1024/1024) == 0) "${sizeInBytes/1024}Kb" else
                "${sizeInBytes/1024/1024}Mb"
    }

    override fun toJson(): JsonObject {
        val json = JsonObject().apply {
            addProperty(KEY_NEW_VERSION, newVersion.toString())
            addProperty(KEY_SIZE_IN_BYTES, sizeInBytes)
            addProperty(KEY_CRC, crcHash)
            addProperty(KEY_DESCRIPTION, description)
        }
        return json
    }

}

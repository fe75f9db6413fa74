/*
 * Holds a device's identity, software and hardware versions, optional embedded parameters, command
 * list and zoom factor, and can only be built through the companion parser from a JSON response
 * string. The parser reads the required string fields and parses the software version. It then
 * takes the optional Parameters object and Commands array, and reads zoom from the magnification
 * field or, when that field is absent, from a per-SKU factor table. Any exception while parsing is
 * logged and returned as null rather than thrown.
 */
package com.ixtabex.app.flow.device.api2.network

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.api2.model.SoftVersion
import com.ixtabex.app.flow.viewfinder.parameter.SkuFactorTable
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.getString

class DeviceInfo private constructor(
        override val sku: String,
        override val serialNumber: String,
        val softwareVersion: SoftVersion,
        override val hardwareVersion: String,
        val parameters: JsonObject?,
        val commands: List<String>,
        val zoom: Float
) : DeviceEssential {

    fun hasNoParameters(): Boolean {
        return parameters == null
    }

    fun hasParameters(): Boolean {
        return parameters != null
    }


    override fun toString(): String {
        return "DeviceInfo(" +
                "sku='$sku', " +
                "serialNumber='$serialNumber', " +
                "softwareVersion=$softwareVersion, " +
                "hardwareVersion='$hardwareVersion', " +
                "embeddedParams=$parameters, " +
                "embeddedCommands=$commands, " +
                "embeddedZoom=$zoom" +
                ")"
    }

    companion object DeviceInfoParser {

        @JvmStatic
        fun parse(response: String?) : DeviceInfo? {
            return try {
                // A malformed or non-object response throws here and is caught below, so the
                // caller receives null.
                val root = JsonParser().parse(response).asJsonObject
                val sku = root.getString("sku")
                val serial = root.getString("serialNumber")
                val soft = SoftVersion.parse(root.getString("softwareVersion"))
                val hard = root.getString("hardwareVersion")
                val params = extractParameters(root)
                val commands = extractCommands(root)
                // A magnification value sent by the device takes precedence over the SKU-based
                // factor.
                val zoom = if (root.has("magnification"))
                    root.getAsJsonPrimitive("magnification").asFloat
                else SkuFactorTable.getFactorForSku(sku)
                DeviceInfo(sku, serial, soft, hard, params, commands, zoom)
            } catch (e: Exception) {
                AppLogger.YKN.error(if (response == null) "DeviceInfo is $response" else response)
                null
            }
        }

        /**
         * A missing Parameters key yields null, which is what hasNoParameters and hasParameters
         * test.
         */
        private fun extractParameters(obj: JsonObject?): JsonObject? {
            return if (obj == null) null
            else if (!obj.has("Parameters")) null
            else obj.getAsJsonObject("Parameters")
        }

        /**
         * Each Commands element is read as a string; a missing key gives an empty list rather than
         * null.
         */
        private fun extractCommands(obj: JsonObject?): List<String> {
            return if (obj == null) emptyList()
            else if (!obj.has("Commands")) emptyList()
            else obj.getAsJsonArray("Commands").map { it.asString }
        }
    }

}

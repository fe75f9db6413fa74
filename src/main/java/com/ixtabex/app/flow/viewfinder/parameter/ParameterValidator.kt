/*
 * Checks a device configuration against the parameter rules of the matching device. validateDevice
 * looks the device up by SKU, collects its rules for the given software version, and stops at the
 * first rule that rejects the config. The companion object offers standalone checks on single
 * keys.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import android.content.Context
import com.google.gson.JsonObject
import com.ixtabex.app.flow.device.api2.model.SoftVersion
import com.ixtabex.app.flow.device.api2.network.DeviceInfo
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.extensions.appComponent
import com.ixtabex.app.util.getInt
import com.ixtabex.app.util.getString

class ParameterValidator(private val context: Context) {

    fun validateDevice(deviceInfo: DeviceInfo,  softVersion: SoftVersion,  params: JsonObject): Boolean {
        // An unknown SKU yields false; a device with no rules passes.
        context.appComponent.findDevice(deviceInfo.sku, false)?.let { device ->
            val rules = device.collectParameters(context, softVersion, deviceInfo)

            rules.forEach {
                if (!it.validate(params)) {
                    AppLogger.YKN.error("error validating ${it.name}")
                    return false
                }
            }

            return true
        }

        return false
    }

    interface ParameterRule {
        val name: String
        fun validate(config: JsonObject): Boolean
    }

    companion object ConfigChecks {
        fun isBooleanFlag(key: String, config: JsonObject): Boolean {
            try {
                // Only the exact strings "1" and "0" count; a read failure is logged and gives
                // false.
                return listOf("1", "0").contains(config.getString(key))
            } catch(ex: Exception) {
                AppLogger.YKN.logException(ex)
            }

            return false
        }

        fun isInRange(key: String, config: JsonObject, min: Int, max: Int, step: Int): Boolean {

            try {
                // For min 0, max 20 and step 2, value 6 passes and 7 fails because (7 - 0) % 2 is
                // 1; the read happens first, so a Zoom value that fails to read still returns
                // false.
                val value = config.getInt(key)
                // Zoom is accepted without a range check
                return key == "Zoom" || min <= value && max >= value && (value - min) % step == 0
            } catch(ex: Exception) {
                AppLogger.YKN.logException(ex)
            }

            return false
        }
    }

}

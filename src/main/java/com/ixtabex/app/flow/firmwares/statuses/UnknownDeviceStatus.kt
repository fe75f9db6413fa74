/*
 * A status with no data, so it serializes to an empty JSON object.
 */
package com.ixtabex.app.flow.firmwares.statuses

import com.google.gson.JsonObject
import com.ixtabex.app.flow.firmwares.Status

class UnknownDeviceStatus : Status() {

    override fun toJson(): JsonObject = JsonObject()

}

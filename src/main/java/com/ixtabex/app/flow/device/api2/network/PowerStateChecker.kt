/*
 * Reports power when ExtDC is 1 or Battery is at least 40; missing data counts as unpowered.
 */
package com.ixtabex.app.flow.device.api2.network

import com.google.gson.JsonObject

fun isPowered(embedded: JsonObject?): Boolean {
    val extDc = embedded?.get("ExtDC")?.asInt ?: 0
    val battery = embedded?.get("Battery")?.asInt ?: -1
    return extDc == 1 || battery >= 40
}

/*
 * Turns a device event JSON object into a DeviceEvent by searching its serialized text for known
 * event markers; any other event gives null.
 */
package com.ixtabex.app.flow.device.api2.network

import com.google.gson.JsonObject
import com.ixtabex.app.flow.device.api2.DeviceEvent

fun parse(json: JsonObject): DeviceEvent? {
    return detectEventType(json)
}

private fun detectEventType(json: JsonObject): DeviceEvent? {

    // Matching runs on the whole JSON text in this order, so the first marker found wins.
    return if (json.toString().contains("ev_saved_snapshot")) {
        DeviceEvent.SnapshotTaken
    } else if (json.toString().contains("ev_wifi_off")) {
        DeviceEvent.WifiOff
    } else if (json.toString().contains("ev_power_off")) {
        DeviceEvent.DeviceOff
    } else {
        null
    }
}

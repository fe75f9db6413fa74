/*
 * Builds one device row's display model from either the live device or a history entry, each
 * treated as a DeviceEssential. fromDevice marks the item connected with date 0, and fromHistory
 * takes the stored last-connection date. The name and the placeholder image are looked up by sku
 * at construction, and an unknown sku gives an empty name.
 */
package com.ixtabex.app.flow.mydevice

import android.content.Context
import android.graphics.Bitmap
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.history.HistoryItem
import com.ixtabex.app.util.extensions.appComponent

class MyDeviceItem private constructor(context: Context, val connected: Boolean, val lastConnectionDate: Long, source: DeviceEssential) {

    val essential: DeviceEssential = DeviceEssentialSnapshot(source)
    val name: String
    val image: Bitmap?

    init {
        val app = context.appComponent
        name = app.findDevice(source.sku)?.deviceName ?: ""
        image = app.loadPlaceholder(context, source.sku)
    }

    companion object {

        fun fromDevice(context: Context, device: Device): MyDeviceItem {
            return MyDeviceItem(context, true, 0, device)
        }

        fun fromHistory(context: Context, historyItem: HistoryItem): MyDeviceItem {
            return MyDeviceItem(context, false, historyItem.lastConnectionDate, historyItem)
        }
    }
}

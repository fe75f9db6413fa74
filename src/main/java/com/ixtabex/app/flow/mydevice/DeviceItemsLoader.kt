package com.ixtabex.app.flow.mydevice

import android.content.Context
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.history.DevicesHistory

class DeviceItemsLoader(private val context: Context, private val device: Device?) {

    /**
     * Gives one item per history entry, in history order; the entry equal to the current device
     * becomes the connected item. The !! relies on isEqualTo never matching a null device.
     */
    fun loadItems(): List<MyDeviceItem> {
        return DevicesHistory.getInstance(context).getAll().map {
            if (it.isEqualTo(device)) {
                MyDeviceItem.fromDevice(context, device!!)
            }
            else {
                MyDeviceItem.fromHistory(context, it)
            }
        }
    }

}

package com.ixtabex.app.flow.mydevice

import android.content.Context
import com.ixtabex.app.flow.device.history.DevicesHistory
import com.ixtabex.app.flow.device.history.HistoryItem
import com.ixtabex.app.flow.firmwares.UpdateManager

/**
 * Test helper: one device in the history of this test's application (SKU, serial S1, hardware H1,
 * software 2.3.001). DevicesHistory and UpdateManager keep the context of the first application
 * that asked for them, so both are dropped first ([reset]): each Robolectric test has its own application.
 */
object HistorySeed {
    fun reset() {
        listOf(DevicesHistory::class.java to "instance", UpdateManager::class.java to "INSTANCE").forEach { (type, name) ->
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    fun oneDevice(context: Context, sku: String): HistoryItem {
        reset()
        val json = """[{"sku":"$sku","serialNumber":"S1","hardwareVersion":"H1","lastConnectionDate":1,""" +
                """"softwareVersion":{"major":2,"minor":3,"patch":1,"code":203001},"deleted":false}]"""
        context.getSharedPreferences("devices_history.pref", Context.MODE_PRIVATE).edit().putString("key_devices", json).commit()
        return DevicesHistory.getInstance(context).getAll()[0]
    }
}

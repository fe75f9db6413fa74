/*
 * Joins the device name that findDevice returns for the essential's sku with its serial number,
 * separated by a space.
 */
package com.ixtabex.app.flow.files2.content

import android.content.Context
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.util.extensions.appComponent

object DeviceDescriber {

    fun describeDevice(context: Context, essential: DeviceEssential): String {
        val spec = context.appComponent.findDevice(essential.sku)
        // A null spec makes the name part the text "null", through Kotlin's nullable string
        // concatenation.
        return spec?.deviceName + " " + essential.serialNumber
    }
}

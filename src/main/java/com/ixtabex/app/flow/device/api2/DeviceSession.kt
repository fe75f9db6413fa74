/*
 * Exposes a device's current params as JSON, whether they passed validation, and the owner mode,
 * with add and remove methods for params and owner-mode listeners. SessionImpl notifies both kinds
 * of listener from its updateOwnerMode.
 */
package com.ixtabex.app.flow.device.api2

import com.google.gson.JsonObject

interface DeviceSession {
    val isValid : Boolean
    val params : JsonObject
    val ownerMode : OwnerMode

    fun addParamsListener(paramsListener: DeviceSession.ParamsListener)
    fun addOwnerModeListener(ownerModeListener: OwnerModeListener)

    fun removeParamsListener(paramsListener: ParamsListener)
    fun removeOwnerModeListener(ownerModeListener: OwnerModeListener)

    interface ParamsListener {
        fun onParamsChanged(params: JsonObject)
    }

    interface OwnerModeListener {
        fun onOwnerModeChanged(mode: OwnerMode)
    }
}

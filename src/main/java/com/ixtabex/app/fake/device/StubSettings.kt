/*
 * A session that is always valid and always in owner mode, with parameters from CameraDefaults
 * read once at construction. The listener methods ignore their arguments, so subscribers never get
 * updates.
 */
package com.ixtabex.app.fake.device

import com.google.gson.JsonObject
import com.ixtabex.app.flow.device.api2.DeviceSession
import com.ixtabex.app.flow.device.api2.OwnerMode
import com.ixtabex.app.flow.viewfinder.command.CameraDefaults

class StubSettings: DeviceSession {

    override val isValid: Boolean
        get() = enabled
    private val enabled = true

    override val params: JsonObject
        get() = json
    /**
     * The same instance is returned on every read, so a caller's changes to it show up in later
     * reads.
     */
    private val json: JsonObject = CameraDefaults.getDefaultSettings()

    override val ownerMode: OwnerMode
        get() = owner
    private val owner: OwnerMode = OwnerMode.OWNER

    override fun addParamsListener(listener: DeviceSession.ParamsListener) {}

    override fun removeParamsListener(listener: DeviceSession.ParamsListener) {}

    override fun addOwnerModeListener(listener: DeviceSession.OwnerModeListener) {}

    override fun removeOwnerModeListener(listener: DeviceSession.OwnerModeListener) {}
}

package com.ixtabex.app.fake.device

import android.content.Context
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceEventSource
import com.ixtabex.app.flow.device.api2.DeviceFileSystem
import com.ixtabex.app.flow.device.api2.DeviceSession
import com.ixtabex.app.flow.device.api2.DeviceStatus
import com.ixtabex.app.flow.device.api2.FirmwareUpdater
import com.ixtabex.app.flow.device.api2.RemoteFileService
import com.ixtabex.app.flow.device.api2.Translator
import com.ixtabex.app.flow.device.api2.model.SoftVersion

/**
 * Every getter except session and softwareVersion builds a new object per read. A mode set through
 * one status read is lost on the next.
 */
class StubDevice(context: Context) : Device {

    override val cleaner: DeviceEventSource?
        get() = null

    override val serialNumber: String
        get() = "0000"

    override val settings: RemoteFileService
        get() = StubFileList()

    override val session: DeviceSession?
        get() = stubSettings

    override val status: DeviceStatus?
        get() = CameraModeState()

    /**
     * Same value as the demo sku that DeviceDescription.asDemo assigns.
     */
    override val sku: String
        get() = "100500"

    override val storage: DeviceFileSystem?
        get() = DemoDeviceApi(context)

    override val softwareVersion: SoftVersion
        get() = softVersion

    override val hardwareVersion: String
        get() = "1"

    override val translator: Translator?
        get() = StubCommander()

    override val updater: FirmwareUpdater?
        get() = null

    override fun reset() {}

    /**
     * In getters, context is this property, so storage gets the application context, never the
     * caller's.
     */
    private val context = context.applicationContext
    private val stubSettings = StubSettings()
    private val softVersion = SoftVersion(1, 0, 0, "A")
}

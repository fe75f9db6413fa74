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
 * Every getter except getSession and getSoftwareVersion builds a new object per call. A mode set
 * through one status read is lost on the next.
 */
class StubDevice(context: Context) : Device {

    override fun getCleaner(): DeviceEventSource? = null

    override val serialNumber: String
        get() = "0000"

    override fun getSettings(): RemoteFileService = StubFileList()

    override fun getSession(): DeviceSession = stubSettings

    override fun getStatus(): DeviceStatus = CameraModeState()

    /**
     * Same value as the demo sku that DeviceDescription.asDemo assigns.
     */
    override val sku: String
        get() = "100500"

    override fun getFileSystem(): DeviceFileSystem = DemoDeviceApi(context)

    override fun getSoftwareVersion(): SoftVersion = softVersion

    override val hardwareVersion: String
        get() = "1"

    override fun getTranslator(): Translator = StubCommander()

    override fun getFirmwareUpdater(): FirmwareUpdater? = null

    override fun reset() {}

    /**
     * In getters, context is this property, so getFileSystem gets the application context, never the
     * caller's.
     */
    private val context = context.applicationContext
    private val stubSettings = StubSettings()
    private val softVersion = SoftVersion(1, 0, 0, "A")
}

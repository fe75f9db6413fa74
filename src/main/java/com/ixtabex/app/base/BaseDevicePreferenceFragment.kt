package com.ixtabex.app.base

import android.content.Context
import androidx.preference.PreferenceFragmentCompat
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.manager.DeviceManager

abstract class BaseDevicePreferenceFragment : PreferenceFragmentCompat(), DeviceAwareness.DeviceAwarenessCallback {
    /**
     * Assigned in onAttach. device throws if read before that.
     */
    private lateinit var deviceAwareness: DeviceAwareness
    protected val device: Device?
        get() = deviceManager.getDevice()

    private val deviceManager: DeviceManager
        get() = deviceAwareness.deviceManager

    /**
     * Starts only after super.X0(), and only when an activity is present.
     */
    override fun X0() {
        super.X0()
        activity?.let {
            deviceAwareness.start(it, this@BaseDevicePreferenceFragment)
        }
    }

    /**
     * Stops before super.Y0(), in reverse order to X0.
     */
    override fun Y0() {
        deviceAwareness.stop()
        super.Y0()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        deviceAwareness = DeviceAwareness(context)
    }

    override fun onConnected() {

    }

    override fun onUnknownState() {

    }

    override fun onDisconnected() {

    }
}

/*
 * Base class for preference screens that need to know the connection state. It holds a
 * DeviceAwareness that tracks the shared device manager from onStart to onStop. Subclasses get the
 * current device and override the three empty connection callbacks as needed.
 */
package com.ixtabex.app.base

import android.content.Context
import androidx.preference.PreferenceFragmentCompat
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.manager.DeviceManager

abstract class BaseDevicePreferenceFragment : PreferenceFragmentCompat(), DeviceAwareness.DeviceAwarenessCallback {
    private lateinit var deviceAwareness: DeviceAwareness
    protected val device: Device?
        get() = deviceManager.getDevice()

    /**
     * Private here, so subclasses reach the manager only through device.
     */
    private val deviceManager: DeviceManager
        get() = deviceAwareness.deviceManager

    /**
     * Starts only after super.onStart(), and only when an activity is present.
     */
    override fun onStart() {
        super.onStart()
        activity?.let {
            deviceAwareness.start(it, this@BaseDevicePreferenceFragment)
        }
    }

    /**
     * Stops before super.onStop(), in reverse order to onStart.
     */
    override fun onStop() {
        deviceAwareness.stop()
        super.onStop()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created in onAttach so that it exists before onStart. Reading device before the fragment
        // attaches throws, because the lateinit is still unset.
        deviceAwareness = DeviceAwareness(context)
    }

    override fun onConnected() {

    }

    override fun onUnknownState() {

    }

    override fun onDisconnected() {

    }
}

package com.ixtabex.app.base

import android.content.Context
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.manager.DeviceManager

abstract class BaseDeviceFragment : BaseFragment(), DeviceAwareness.DeviceAwarenessCallback {
    /**
     * Assigned in onAttach. Every getter below throws if read before that.
     */
    private lateinit var deviceAwareness: DeviceAwareness
    protected val isDeviceReady: Boolean
        get() = deviceManager.isActive
    protected val device: Device?
        get() = deviceManager.getDevice()
    protected val isConnected: Boolean
        get() = deviceManager.isConnected
    protected fun setConnectionEnabled(enabled: Boolean) {
        deviceManager.setConnectionEnabled(enabled)
    }
    protected val deviceManager: DeviceManager
        get() = deviceAwareness.deviceManager

    /**
     * Starts only after super.X0() and only while attached to an activity. Inside apply, this is
     * the activity, so the fragment is passed explicitly.
     */
    override fun X0() {
        super.X0()
        activity?.apply {
            deviceAwareness.start(requireActivity(), this@BaseDeviceFragment)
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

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
        get() = deviceManager.isActive()
    protected val device: Device?
        get() = deviceManager.getDevice()
    protected val isConnected: Boolean
        get() = deviceManager.isConnected()
    protected fun setConnectionEnabled(enabled: Boolean) {
        deviceManager.setConnectionEnabled(enabled)
    }
    protected val deviceManager: DeviceManager
        get() = deviceAwareness.deviceManager

    /**
     * Starts only after super.onStart() and only while attached to an activity. Inside apply, this is
     * the activity, so the fragment is passed explicitly.
     */
    override fun onStart() {
        super.onStart()
        activity?.apply {
            deviceAwareness.start(requireActivity(), this@BaseDeviceFragment)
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
        deviceAwareness = DeviceAwareness(context)
    }

    override fun onConnected() {

    }

    override fun onUnknownState() {

    }

    override fun onDisconnected() {

    }
}

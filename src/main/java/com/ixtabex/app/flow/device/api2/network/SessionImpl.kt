package com.ixtabex.app.flow.device.api2.network

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.ixtabex.app.flow.device.api2.DeviceSession
import com.ixtabex.app.flow.device.api2.OwnerMode
import com.ixtabex.app.flow.settings.DateTimeConfig
import com.ixtabex.app.flow.settings.ParamsComparator
import com.ixtabex.app.flow.viewfinder.parameter.ParameterValidator
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.getInt

/**
 * Read write device params facade
 */

class SessionImpl(validator: ParameterValidator,
                  deviceInfo: DeviceInfo,
                  params: JsonObject,
                  networkService: NetworkService)
    : NetworkComponent(networkService), DeviceSession {

    /**
     * Set during init, because paramsChanged is always true while this is null. After construction
     * the params getter therefore never sees null.
     */
    private var currentParams: JsonObject? = null

    /**
     * Computed once from the constructor params. Later updates are not re-validated.
     */
    override val isValid: Boolean = validator.validateDevice(deviceInfo, deviceInfo.softwareVersion, params)

    override val params: JsonObject
        get() = currentParams!!

    override var ownerMode = OwnerMode.OWNER
        private set

    /**
     * HashSet, so adding the same listener twice registers it only once.
     */
    private val paramsListeners = HashSet<DeviceSession.ParamsListener>()
    private val ownerModeListeners = HashSet<DeviceSession.OwnerModeListener>()
    private val handler : Handler = Handler(Looper.getMainLooper())

    /**
     * Updates params and schedules a listener refresh if params have changed
     */
    private val resultCallback = NetworkService.ResultCallback{
        // Params are replaced here immediately. Listeners are notified later on the main looper
        // through refreshRunnable.
        val newParams = it as JsonObject
        if (paramsChanged(newParams)) {
            updateParams(newParams)
            handler.post(refreshRunnable)
        }
    }

    init {
        // resultCallback and handler are declared above init so they are already initialized when
        // subscribe receives the callback.
        if (paramsChanged(params)) {
            updateParams(params)
        }
        // Derives ownerMode from the initial params. No listeners can be registered yet, so none
        // are notified.
        updateOwnerMode()
        networkService.subscribe(CommandSource.getParams(), resultCallback)
    }

    private val refreshRunnable = Runnable {
        updateOwnerMode()
    }

    override fun addParamsListener(paramsListener: DeviceSession.ParamsListener) {
        this.paramsListeners.add(paramsListener)
    }

    override fun addOwnerModeListener(ownerModeListener: DeviceSession.OwnerModeListener) {
        this.ownerModeListeners.add(ownerModeListener)
    }

    override fun removeParamsListener(paramsListener: DeviceSession.ParamsListener) {
        this.paramsListeners.remove(paramsListener)
    }

    override fun removeOwnerModeListener(ownerModeListener: DeviceSession.OwnerModeListener) {
        this.ownerModeListeners.remove(ownerModeListener)
    }

    override fun stop() {
        // Unregisters first so no more params arrive, then drops all listeners.
        service.unregister(CommandSource.getParams(), resultCallback)
        paramsListeners.clear()
        ownerModeListeners.clear()
        super.stop()
    }

    /**
     * Check if current device access level is [OwnerMode.OWNER]
     * @return is owner?
     */
    private fun hasOwnerAccess() = currentParams != null && currentParams!!.getInt("AccessLevel") == 0

    /**
     * Notify params listeners, then check if device owner mode has changed and notify its listeners if needed
     */
    private fun updateOwnerMode() {

        // Params listeners fire on every accepted change, even when the owner mode stays the same.
        paramsListeners.forEach { it.onParamsChanged(currentParams!!) }

        // AccessLevel 0 means OWNER. Any other value, or no params, means GUEST.
        val newOwnerMode = if (hasOwnerAccess()) OwnerMode.OWNER else OwnerMode.GUEST
        // check if AccessLevel value has changed since the last time we started
        if (newOwnerMode != ownerMode) {
            AppLogger.YKN.error("newOwnerMode = $newOwnerMode")
            ownerMode = newOwnerMode
            ownerModeListeners.forEach { it.onOwnerModeChanged(ownerMode) }
        }
    }

    /**
     * Check whether the given params differ from the current ones
     * @param newParams potential new params
     * @return true if params have changed, otherwise false
     */
    private fun paramsChanged(newParams: JsonObject) : Boolean {
        // No current params always counts as a change. Otherwise a different date-time config or
        // different parameters counts as a change.
        return currentParams == null ||
                !DateTimeConfig.isSameConfig(currentParams!!, newParams) ||
                !ParamsComparator.areParamsEqual(currentParams!!, newParams)
    }

    private fun updateParams(newParams: JsonObject) {
        // The incoming object is stamped before it becomes the current params.
        DateTimeConfig.stampArrival(newParams)
        currentParams = newParams
    }
}

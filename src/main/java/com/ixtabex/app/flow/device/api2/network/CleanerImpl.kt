/*
 * Turns messages on the network service's Events subscription into DeviceEvent callbacks. The
 * constructor subscribes the callback. Each JSON message whose text contains "ev_"
 * (case-sensitive) is parsed, and if parsing yields an event, that event goes to every registered
 * listener. clearListeners unsubscribes and empties the set, so the instance delivers nothing
 * afterwards.
 */
package com.ixtabex.app.flow.device.api2.network

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.ixtabex.app.flow.device.api2.DeviceEvent
import com.ixtabex.app.flow.device.api2.DeviceEventListener
import com.ixtabex.app.flow.device.api2.DeviceEventSource

/**
 * [DeviceEvent] handler
 */
class CleanerImpl(private val networkService: NetworkService) : DeviceEventSource {

    /**
     * A HashSet ignores a listener added twice, so each listener gets one call per event.
     */
    private val listeners = HashSet<DeviceEventListener>()
    private val handler : Handler = Handler(Looper.getMainLooper())

    private val callback = NetworkService.ResultCallback {
        val params = it as JsonObject
        if (isEventMessage(params)) {
            val event = parse(params)
            if (event != null) {

                // Listener calls run on the main looper, whatever thread the network callback
                // arrives on; the set is read when the runnable runs.
                handler.post(object: Runnable {
                    override fun run() {
                        listeners.forEach { it.onEvent(event) }
                    }
                })
            }
        }
    }

    init {
        networkService.subscribe(CommandSource.events(), callback)
    }

    /**
     * Check if the params is an event message
     * @param params source params
     * @return is an event?
     */
    private fun isEventMessage(params: JsonObject): Boolean = params.toString().contains("ev_", false)

    override fun clearListeners() {
        networkService.unregister(CommandSource.events(), callback)
        listeners.clear()
    }

    override fun addListener(listener: DeviceEventListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: DeviceEventListener) {
        listeners.remove(listener)
    }


}

/*
 * Asks the server which firmware fits the history's devices and returns a RemoteResult: the
 * offered list on success, or a null value plus a ResponseError with the HTTP code and parsed
 * message.
 */
package com.ixtabex.app.flow.firmwares

import com.ixtabex.app.flow.device.history.HistoryItem
import com.ixtabex.app.net.ApiService
import com.ixtabex.app.net.ErrorParser
import com.ixtabex.app.net.RemoteResult
import com.ixtabex.app.net.ResponseError
import com.ixtabex.app.util.AppLogger

object FirmwareFacade {

    internal fun requestUpdatesFor(historyItems: List<HistoryItem>): RemoteResult<List<ResponseFirmware>?> {
        val requestedDevices = historyItems.map {
            RequestDevice(it.sku, it.serialNumber, it.hardwareVersion, it.softwareVersion.code)
        }

        val service = ApiService.createService()
        val response = ApiService.executeSafely(service.getFirmwaresNew(requestedDevices))

        if (response.isSuccessful) {
            // A success with no body still gives an empty, non-null list, so callers can treat a
            // null value as failure.
            return RemoteResult(response.body() ?: emptyList(), null)
        } else {
            AppLogger("YukonServer").error("Requesting firmwares")
            AppLogger("YukonServer").error("${response.errorBody()}")

            return RemoteResult(null, ResponseError(response.code(), ErrorParser.getErrorMessage(response.code(), response.errorBody()?.string() ?: "")))
        }
    }

}

/*
 * Sends a push token to the server through ApiService and wraps the outcome in a RemoteResult: the
 * response body on success, or on failure a ResponseError built from the HTTP code and the parsed
 * error body.
 */
package com.ixtabex.app.flow.pushes

import com.ixtabex.app.flow.firmwares.RequestRegisterToken
import com.ixtabex.app.flow.firmwares.ResponseRegisterToken
import com.ixtabex.app.net.ApiService
import com.ixtabex.app.net.ErrorParser
import com.ixtabex.app.net.RemoteResult
import com.ixtabex.app.net.ResponseError
import com.ixtabex.app.util.AppLogger

class TokenRegistrar {

    /**
     * Sent unchanged as the app type in every registration request.
     */
    private val appType = 2

    fun registerToken(token: String, deviceId: String, vendorId: String): RemoteResult<ResponseRegisterToken> {
        val request = RequestRegisterToken(token, deviceId, appType, vendorId)
        val response = ApiService.executeSafely(ApiService.createService().uploadToken(request))
        if (response.isSuccessful) {
            AppLogger.YKN.debug("Token uploaded to server")
            return RemoteResult(response.body(), null)
        } else {
            AppLogger.YKN.error("Error pushing CM token $response")
            // A missing error body reaches ErrorParser as an empty string.
            return response.code().let {
                RemoteResult(null, ResponseError(it, ErrorParser.getErrorMessage(it, response.errorBody()?.string()
                        ?: "")))
            }
        }
    }
}

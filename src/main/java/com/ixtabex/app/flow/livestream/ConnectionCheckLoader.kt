/*
 * Runs one blocking connection-check request on the loader's background thread and reports true
 * only when the response code equals the OK code.
 */
package com.ixtabex.app.flow.livestream

import android.content.Context
import com.ixtabex.app.net.ApiService
import com.ixtabex.app.net.ResponseCode
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ConnectionCheckLoader(context: Context) : CachedAsyncLoader<Boolean>(context) {
    override fun loadInBackground(): Boolean? {
        var result = false

        try {
            val resp = ApiService.createService().checkConnection()
                .execute()
            if (resp.code() == ResponseCode.CODE_OK.code) result = true
        } catch (e: UnknownHostException) {} catch (e:SocketTimeoutException) {
        }

        // An unknown host or a socket timeout leaves the result false, and any other exception is
        // not caught here.
        return result
    }
}

/*
 * Asks the system for a network with internet access over cellular transport and, once one is
 * offered, binds the whole process to it so later sockets go over cellular. connect must run
 * first, because requestNetwork is what fills connectivityManager; until then the null-safe calls
 * are skipped and bound stays false. disconnect and onLost both undo the binding and unregister
 * this callback.
 */
package com.ixtabex.app.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.ixtabex.app.util.AppLogger

class CellularNetworkCallback(private val context: Context) : ConnectivityManager.NetworkCallback() {
    private var connectivityManager: ConnectivityManager? = null

    private val logger = AppLogger("Cellular")

    /**
     * True only while a bind call has reported success; disconnect and onLost reset it.
     */
    var bound: Boolean = false

    override fun onLosing(network: Network, maxMsToLive: Int) {}

    fun disconnect() {
        logger.error("Closing cellular connection")
        bound = false
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                connectivityManager?.bindProcessToNetwork(null)
            }
            // Unregistering a callback that is not registered, for example after onLost has
            // already done it, throws IllegalArgumentException, which is logged below.
            connectivityManager?.unregisterNetworkCallback(this)
        } catch (e: IllegalArgumentException) {
            AppLogger.YKN.error(e.localizedMessage)
        }
    }

    fun connect() {
        requestNetwork(context)
    }

    override fun onAvailable(network: Network) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // If connect has not run yet, the manager is null and bound ends up false.
            bound = connectivityManager?.bindProcessToNetwork(network) ?: false
        } else {
            try {
                bound = ConnectivityManager.setProcessDefaultNetwork(network)
            } catch (e: IllegalStateException) {
                logger.error("Cannot connect to the cellular network:")
                logger.error(e.localizedMessage)
            }
        }
        logger.error("Binding to cellular result is $bound")

    }

    override fun onLost(network: Network) {
        logger.error("On lost cellular connection")
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            connectivityManager?.bindProcessToNetwork(null)
        }
        connectivityManager?.unregisterNetworkCallback(this)
        bound = false
    }

    private fun requestNetwork(context: Context) {
        try {
            // Kept in the field so that the unbind and unregister calls in the other methods reach
            // the same manager.
            connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            val networkRequest: NetworkRequest = builder.build()
            connectivityManager?.requestNetwork(networkRequest, this)
        } catch (e: SecurityException) {
            logger.error("Not enough permissions")
            AppLogger.YKN.error(e.localizedMessage)
        }
    }

}

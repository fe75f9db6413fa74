/*
 * Checks connectivity through the active network info and decides whether the network may be used.
 */
package com.ixtabex.app.net

import android.content.Context
import android.net.ConnectivityManager
import com.ixtabex.app.flow.device.api2.Device

class NetworkUtils {

    companion object {
        @JvmStatic
        fun isConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            return (activeNetwork != null && activeNetwork.isConnected)
        }

        /**
         * True only when connected and either debug is set or no device is given; connected with a
         * device and debug false gives false.
         */
        fun isUsable(context: Context, currentDevice: Device?, debug: Boolean = false): Boolean {
            return isConnected(context) && (debug || currentDevice == null)
        }
    }
}

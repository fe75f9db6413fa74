/*
 * Snapshot of the wizard's status; a new one starts loading with every flag off, Wi-Fi idle and no
 * scanned networks.
 */
package com.ixtabex.app.flow.connection.wizard.state

import android.net.wifi.ScanResult

data class State(

    val isLoading: Boolean = true,

    val isLocationPermitted: Boolean = false,

    val isLocationEnabled: Boolean = false,

    val isWifiOn: Boolean = false,

    val wifiState: WifiState = WifiIdleState(),

    val isNetworksRefreshing: Boolean = false,

    val wifiNetworks: List<ScanResult> = emptyList()
)

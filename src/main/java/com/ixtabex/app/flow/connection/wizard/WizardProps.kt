/*
 * Maps wizard store state and Wi-Fi scan results to the props that the wizard screens render.
 * toMainProps derives the indicator steps and the needed page from the location and Wi-Fi flags.
 * toNetworksProps turns each scan result into a row and lists the selectable rows first.
 */
package com.ixtabex.app.flow.connection.wizard

import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import com.ixtabex.app.R
import com.ixtabex.app.brand.NameMatcher
import com.ixtabex.app.flow.connection.wizard.state.DoneStep
import com.ixtabex.app.flow.connection.wizard.state.LocationStep
import com.ixtabex.app.flow.connection.wizard.state.NetworksInactiveStep
import com.ixtabex.app.flow.connection.wizard.state.NetworksStep
import com.ixtabex.app.flow.connection.wizard.state.SuccessStep
import com.ixtabex.app.flow.connection.wizard.state.ValueConsumer
import com.ixtabex.app.flow.connection.wizard.state.WifiInactiveStep
import com.ixtabex.app.flow.connection.wizard.state.WifiStep
import com.ixtabex.app.flow.connection.wizard.state.State

fun ScanResult.toNetworkItemProps(nameMatcher: NameMatcher, onClick: ValueConsumer<in String>): NetworkItemsProps {
    return this.buildNetworkItemProps(nameMatcher, onClick)
}

/**
 * Example: with location off and Wi-Fi on, the result is LocationStep, DoneStep,
 * NetworksInactiveStep, isLocationNeeded true and isWifiNeeded false.
 */
fun State.toMainProps(): WizardMainProps {
    val isLocationNeeded = !this.isLocationEnabled
    val isWifiNeeded = !this.isWifiOn
    val locationPageState = if (this.isLocationEnabled) { SuccessStep() } else { LocationStep() }
    val wifiPageState = if (this.isWifiOn) { DoneStep() } else { if (this.isLocationEnabled) { WifiStep() } else { WifiInactiveStep() }}
    val networksPageState = if (isLocationEnabled && isWifiOn) { NetworksStep() } else { NetworksInactiveStep() }
    return WizardMainProps(locationPageState, wifiPageState, networksPageState, isLocationNeeded, isWifiNeeded)
}

/**
 * Rows whose onSelect is null sort after selectable ones because false orders before true;
 * sortedWith is stable, so scan order is kept within each group.
 */
fun State.toNetworksProps(wifiNameChecker: NameMatcher, onClick: ValueConsumer<in String>): WizardNetworksProps {
    val props = this.wifiNetworks
            .asSequence()
            .map {it.toNetworkItemProps(wifiNameChecker, onClick)}
            .sortedWith(Comparator{item1: NetworkItemsProps, item2: NetworkItemsProps -> compareValues(item1.onSelect == null, item2.onSelect == null)})
            .toList()
    return WizardNetworksProps(this.isLoading, props)
}

/**
 * Unsupported networks get the generic Wi-Fi icon whatever their signal, and no click handler.
 */
private fun ScanResult.buildNetworkItemProps(nameMatcher: NameMatcher, onClick: ValueConsumer<in String>): NetworkItemsProps {
    // Do not allow to click if SSID doesn't match
    val isNetworkSupported = nameMatcher.matches(this.SSID)
    val onSelect = if (isNetworkSupported) { { onClick.accept(SSID) }} else null

    return NetworkItemsProps(
            this.SSID,
            if (!isNetworkSupported) {
                R.drawable.ic_wifi
            } else {
                // The signal is bucketed into levels 0 to 4; level 0 falls to the else branch and
                // shows the zero-bar icon.
                when (WifiManager.calculateSignalLevel(this.level, 5)) {
                    1 -> R.drawable.ic_signal_wifi_1_bar
                    2 -> R.drawable.ic_signal_wifi_2_bar
                    3 -> R.drawable.ic_signal_wifi_3_bar
                    4 -> R.drawable.ic_signal_wifi_4_bar
                    else -> R.drawable.ic_signal_wifi_0_bar
                }
            },
            onSelect
    )
}

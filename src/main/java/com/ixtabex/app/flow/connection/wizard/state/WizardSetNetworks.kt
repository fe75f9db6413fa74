/*
 * Action that replaces the scanned networks and the loading flag together; null means no networks.
 */
package com.ixtabex.app.flow.connection.wizard.state

import android.net.wifi.ScanResult

data class WizardSetNetworks(val networks: List<ScanResult>?, val isLoading: Boolean) : WizardAction

/*
 * Action that replaces State.wifiState with the given state.
 */
package com.ixtabex.app.flow.connection.wizard.state

data class WizardSetWifiState(val wifiState: WifiState) : WizardAction

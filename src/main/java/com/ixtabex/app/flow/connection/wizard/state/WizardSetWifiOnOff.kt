/*
 * Action that sets only State.isWifiOn.
 */
package com.ixtabex.app.flow.connection.wizard.state

data class WizardSetWifiOnOff(val isWifiOn: Boolean) : WizardAction

/*
 * Holds the step state of each indicator and which setup page is still needed.
 */
package com.ixtabex.app.flow.connection.wizard

import com.ixtabex.app.flow.connection.wizard.state.WizardStep

data class WizardMainProps(val locationPageState: WizardStep, val wifiPageState: WizardStep, val networksPageState: WizardStep, val isLocationNeeded: Boolean, val isWifiNeeded: Boolean)

/*
 * Wizard step passing null, the selected-tab drawable and the active Wi-Fi icon to WizardStep.
 */
package com.ixtabex.app.flow.connection.wizard.state

import com.ixtabex.app.R

class WifiStep : WizardStep(null, R.drawable.tab_selected_example, R.drawable.icon_wizard_wifi_active)

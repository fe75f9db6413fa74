/*
 * Wizard step passing null, the selected-tab drawable and the active networks icon to WizardStep.
 */
package com.ixtabex.app.flow.connection.wizard.state

import com.ixtabex.app.R

class NetworksStep : WizardStep(null, R.drawable.tab_selected_example, R.drawable.icon_wizard_networks_active)

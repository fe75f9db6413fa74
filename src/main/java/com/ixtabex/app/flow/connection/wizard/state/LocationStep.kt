/*
 * Wizard step passing null, the selected-tab drawable and the active location icon to WizardStep.
 */
package com.ixtabex.app.flow.connection.wizard.state

import com.ixtabex.app.R

class LocationStep : WizardStep(null, R.drawable.tab_selected_example, R.drawable.icon_wizard_location_active)

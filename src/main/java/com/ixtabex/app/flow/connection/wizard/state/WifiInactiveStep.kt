/*
 * Wizard step passing a transparent color, null and the inactive Wi-Fi icon to WizardStep.
 */
package com.ixtabex.app.flow.connection.wizard.state

import com.ixtabex.app.R

class WifiInactiveStep : WizardStep(android.R.color.transparent, null, R.drawable.icon_wizard_wifi_inactive)

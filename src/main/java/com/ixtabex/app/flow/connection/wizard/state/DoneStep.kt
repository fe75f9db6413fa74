/*
 * Wizard step passing a transparent color, null and the success icon to WizardStep.
 */
package com.ixtabex.app.flow.connection.wizard.state

import com.ixtabex.app.R

class DoneStep : WizardStep(android.R.color.transparent, null, R.drawable.icon_wizard_success)

/*
 * Wizard step passing a transparent color, null and the success icon, the same arguments as
 * DoneStep.
 */
package com.ixtabex.app.flow.connection.wizard.state

import com.ixtabex.app.R

class SuccessStep : WizardStep(android.R.color.transparent, null, R.drawable.icon_wizard_success)

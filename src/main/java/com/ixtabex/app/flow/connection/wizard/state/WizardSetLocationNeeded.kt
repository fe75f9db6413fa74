/*
 * Action whose flag the store saves inverted, as isLocationEnabled.
 */
package com.ixtabex.app.flow.connection.wizard.state

data class WizardSetLocationNeeded(val isNeeded: Boolean) : WizardAction

/*
 * Action that sets only State.isLoading.
 */
package com.ixtabex.app.flow.connection.wizard.state

data class WizardSetNetworksLoading(val isLoading: Boolean) : WizardAction

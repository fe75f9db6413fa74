/*
 * Action that makes the store replace its state with a fresh State.
 */
package com.ixtabex.app.flow.connection.wizard.state

class WizardReset : WizardAction

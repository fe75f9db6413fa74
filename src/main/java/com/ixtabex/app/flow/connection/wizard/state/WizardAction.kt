/*
 * Marker type for everything WizardStateStore.dispatch accepts; it declares no members.
 */
package com.ixtabex.app.flow.connection.wizard.state

interface WizardAction {

}

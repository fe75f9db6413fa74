/*
 * Holds the loading flag and the ordered rows for the networks page.
 */
package com.ixtabex.app.flow.connection.wizard

data class WizardNetworksProps(val isLoading: Boolean, val networkItemsProps: List<NetworkItemsProps>)

/*
 * Holds the wizard's single State and replaces it by reducing each dispatched WizardAction, then
 * passes the new State synchronously to every listener in subscription order. Subscribing delivers
 * the current State at once and returns a function that unsubscribes.
 */
package com.ixtabex.app.flow.connection.wizard.state

class WizardStateStore {


    private var state: State = State()

    private val listeners = arrayListOf<(State) -> Unit>()

    fun dispatch(action: WizardAction) {
        state = reduce(state, action)
        listeners.forEach { listener -> listener(state) }
    }

    fun subscribe(listener: (State) -> Unit): () -> Unit {
        listeners.add(listener)
        listener(state)

        return { listeners.remove(listener) }
    }

    // Actions not handled here leave the state unchanged; WizardReset starts a new run from a fresh State
    private fun reduce(state: State, action: WizardAction): State {
        var result = state
        if (action is WizardReset) {
            result = State()
        } else if (action is WizardSetNetworksLoading) {
            result = state.copy(isLoading = action.isLoading)
        } else if (action is WizardSetLocationNeeded) {
            // The flag is inverted: isNeeded = true stores isLocationEnabled = false.
            result = state.copy(isLocationEnabled = !action.isNeeded)
        } else if (action is WizardSetWifiOnOff) {
            result = state.copy(isWifiOn = action.isWifiOn)
        } else if (action is WizardSetWifiState) {
            result = state.copy(wifiState = action.wifiState)
        } else if (action is WizardSetNetworks) {
            // A null network list is stored as an empty list. No action sets isLocationPermitted
            // or isNetworksRefreshing; those two only change back to their defaults on reset.
            result = state.copy(isLoading = action.isLoading, wifiNetworks = action.networks ?: emptyList())
        }
        return result
    }

}

/*
 * Wi-Fi state holding the connected network's name and passing it to WifiState.
 */
package com.ixtabex.app.flow.connection.wizard.state

data class WifiConnected(val name: String) : WifiState(name)

/*
 * Wi-Fi state subclass that carries no network name, like WifiIdleState.
 */
package com.ixtabex.app.flow.connection.wizard.state

class WifiDisconnectedState : WifiState()

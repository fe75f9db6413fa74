/*
 * Wi-Fi state with no network name, used as State's default wifiState.
 */
package com.ixtabex.app.flow.connection.wizard.state

class WifiIdleState : WifiState()

/*
 * Closed set of Wi-Fi states; the optional name is a plain constructor parameter and is not
 * stored.
 */
package com.ixtabex.app.flow.connection.wizard.state

sealed class WifiState(
   name: String? = null
)

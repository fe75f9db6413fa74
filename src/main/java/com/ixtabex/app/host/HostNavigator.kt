/*
 * Navigation contract implemented by the host activity and preview navigators.
 */
package com.ixtabex.app.host

interface HostNavigator {
    fun isBackEnabled(): Boolean
    fun onMenuItemSelected(point: NavigationPoint, keepOpen: Boolean = false): Boolean
    fun goBack()
    fun closeHost()
}

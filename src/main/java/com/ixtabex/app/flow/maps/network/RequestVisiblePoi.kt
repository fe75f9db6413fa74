/*
 * Wraps one integer visiblePoi value in an immutable data class.
 */
package com.ixtabex.app.flow.maps.network

data class RequestVisiblePoi(val visiblePoi: Int)

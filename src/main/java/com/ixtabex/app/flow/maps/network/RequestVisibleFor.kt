/*
 * Wraps one integer visibleFor value, and equality compares only that integer.
 */
package com.ixtabex.app.flow.maps.network

data class RequestVisibleFor(val visibleFor: Int)

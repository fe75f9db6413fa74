/*
 * Wraps a single integer user id in an immutable data class.
 */
package com.ixtabex.app.flow.maps.network

data class RequestUserId(val userId: Int)

/*
 * Wraps a single refresh_token string in an immutable data class.
 */
package com.ixtabex.app.flow.maps.network

data class RequestRefreshToken(
    val refresh_token: String,
)

/*
 * Wraps a single access token string in an immutable data class.
 */
package com.ixtabex.app.flow.maps.network

data class RequestCredentials(
    val accessToken: String
)

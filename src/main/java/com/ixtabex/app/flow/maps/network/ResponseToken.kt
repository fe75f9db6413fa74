/*
 * Holds a token and refresh_token pair, both non-null strings.
 */
package com.ixtabex.app.flow.maps.network

data class ResponseToken(
    val token: String,
    val refresh_token: String
)

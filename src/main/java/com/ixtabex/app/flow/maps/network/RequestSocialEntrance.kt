/*
 * Immutable value pairing a social id string with a RequestCredentials object.
 */
package com.ixtabex.app.flow.maps.network

data class RequestSocialEntrance(val socialId: String, val credentials: RequestCredentials)

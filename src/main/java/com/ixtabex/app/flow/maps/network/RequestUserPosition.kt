/*
 * Holds latitude and longitude as doubles, plus a non-null token string.
 */
package com.ixtabex.app.flow.maps.network

data class RequestUserPosition(val latitude: Double, val longitude: Double, val token: String)

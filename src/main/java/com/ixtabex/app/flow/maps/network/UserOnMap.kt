/*
 * Pairs a ResponseShowUser with a Long timestamp stored alongside it.
 */
package com.ixtabex.app.flow.maps.network

data class UserOnMap(
    val responseUser: ResponseShowUser,
    val timestamp: Long
)

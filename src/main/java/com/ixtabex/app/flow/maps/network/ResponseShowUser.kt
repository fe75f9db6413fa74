/*
 * Holds a user's id, name, optional avatar and coordinate pair.
 */
package com.ixtabex.app.flow.maps.network

data class ResponseShowUser(
    val userId: Int,
    val username: String,
    val avatar: String?,
    val longitude: Double,
    val latitude: Double
)

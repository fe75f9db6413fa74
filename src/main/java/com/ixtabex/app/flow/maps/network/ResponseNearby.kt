/*
 * Holds one nearby user's fields; only avatar may be null.
 */
package com.ixtabex.app.flow.maps.network

data class ResponseNearby(
    val id: Int,
    val username: String,
    val email: String,
    val avatar: String?,
    val distance: Double,
    val isFriend: Boolean,
    val status: Int
)

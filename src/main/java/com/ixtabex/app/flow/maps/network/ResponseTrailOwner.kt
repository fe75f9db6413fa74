/*
 * Owner record nested by both trails and pins; avatar may be null.
 */
package com.ixtabex.app.flow.maps.network

data class ResponseTrailOwner(
    val id: Int,
    val username: String,
    val avatar: String?,
    val distance: Double
)

/*
 * Pairs a visibility group's numeric id with its non-null name.
 */
package com.ixtabex.app.flow.maps.network

data class ResponseVisibilityGroup(
    val id: Int,
    val name: String
)

/*
 * Holds a user row with distance plus selection and group-membership flags.
 */
package com.ixtabex.app.flow.maps.network

data class SelectableUser(
    val id: Int,
    val username: String,
    val status: Int,
    val avatar: String?,
    val distance: Double,
    val isSelected: Boolean,
    val isInGroup: Boolean
)

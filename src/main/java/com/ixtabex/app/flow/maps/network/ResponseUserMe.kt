/*
 * Holds one user's profile fields, visibility settings with nested visibility groups, and flags
 * for email confirmation and beta access.
 */
package com.ixtabex.app.flow.maps.network

data class ResponseUserMe(
    val id: Int,
    val username: String?,
    val email: String?,
    val avatar: String?,
    val dimension: Int,
    val visibleFor: Int,
    val visibleForMe: Int,
    val visibleGroups: List<ResponseVisibilityGroup>,
    val visiblePoi: Int,
    val emailConfirmed: Boolean,
    val beta: Boolean,
    val getBetaFirmware: Boolean,
)

/*
 * Holds a user's id and nullable username, email and avatar fields.
 */
package com.ixtabex.app.flow.maps.network

data class ResponseUserSearch(
    val id: Int,
    val username: String?,
    val email: String?,
    val avatar: String?
)

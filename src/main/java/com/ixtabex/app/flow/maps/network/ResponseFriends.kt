package com.ixtabex.app.flow.maps.network

/**
 * Id, email and status are required, while username and avatar may be null.
 */
data class ResponseFriends(val id: Int, val username: String?, val email: String, val avatar: String?, val status: Int)

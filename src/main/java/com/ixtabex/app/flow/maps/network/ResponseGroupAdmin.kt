package com.ixtabex.app.flow.maps.network

/**
 * Id, username and email are required here, and only avatar may be null.
 */
data class ResponseGroupAdmin(val id: Int, val username: String, val email: String, val avatar: String?)

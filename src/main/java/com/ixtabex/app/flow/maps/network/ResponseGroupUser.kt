package com.ixtabex.app.flow.maps.network

/**
 * Has the same fields as ResponseGroupAdmin plus a Double distance, and only avatar is nullable.
 */
data class ResponseGroupUser(val id: Int, val username: String, val email: String, val avatar: String?, val distance: Double)

/*
 * Pairs a username string with a password string in one immutable value.
 */
package com.ixtabex.app.flow.maps.network

data class RequestLoginUser(
    val username: String,
    val password: String,
)

/*
 * Pairs an email with a password given as a plain String, not a PlainPassword.
 */
package com.ixtabex.app.flow.maps.network

data class RequestRegisterUser(
    val email: String,
    val plainPassword: String,
)

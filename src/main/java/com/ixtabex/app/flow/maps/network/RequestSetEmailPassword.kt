/*
 * Holds an email with a PlainPassword, and adds a constructor that builds the PlainPassword from
 * one string.
 */
package com.ixtabex.app.flow.maps.network

data class RequestSetEmailPassword(
    val email: String,
    val plainPassword: PlainPassword,
) {
    /**
     * Copies the single password into both PlainPassword arguments, in the same way as
     * RequestChangePassword.
     */
    constructor(email: String, password: String) : this(
        email,
        PlainPassword(
            password,
            password,
        ),
    )
}

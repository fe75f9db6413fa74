/*
 * Holds the current password and a PlainPassword for the new one, with a shortcut constructor for
 * building it.
 */
package com.ixtabex.app.flow.maps.network

data class RequestChangePassword(
    val currentPassword: String,
    val plainPassword: PlainPassword,
) {
    /**
     * Passes the one new password as both PlainPassword arguments, so the two values always match.
     */
    constructor(currentPassword: String, password: String) : this(
        currentPassword,
        PlainPassword(
            password,
            password,
        ),
    )
}

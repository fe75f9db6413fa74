/*
 * Immutable value holding two password strings, first and second.
 */
package com.ixtabex.app.flow.maps.network

data class PlainPassword(
        val first: String,
        val second: String
)

/*
 * Holds a single email string; equality and copy come from the data class.
 */
package com.ixtabex.app.flow.maps.network

data class RequestForgotPass(
    val email: String,
)

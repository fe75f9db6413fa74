/*
 * Pairs a username string with an email string, and both are required.
 */
package com.ixtabex.app.flow.maps.network

data class RequestUserSearch(val username: String, val email: String)

package com.ixtabex.app.flow.maps.network

/**
 * Carries an integer code with a non-null message string.
 */
data class ResponseError(val code: Int, val message: String)

/*
 * Plain data pairing an integer code with a message; it is not a Throwable.
 */
package com.ixtabex.app.flow.maps.network

data class GeneralException(
        val code: Int,
        val message: String
)

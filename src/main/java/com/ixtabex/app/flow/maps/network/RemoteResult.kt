/*
 * Pairs a value of type T with a nullable ResponseError.
 */
package com.ixtabex.app.flow.maps.network

data class RemoteResult<T>(
        val value: T,
        val error: ResponseError?
)

package com.ixtabex.app.net

/**
 * A value paired with an optional error. The value is null when the call failed.
 */
data class RemoteResult<T>(val value: T?, val error: ResponseError?)

package com.ixtabex.app.net

/**
 * A value paired with an optional error. The constructor needs a value even when error is set.
 */
internal data class RemoteResult<T>(val value: T, val error: ResponseError?)

package com.ixtabex.app.net

/**
 * Status code with its message text.
 */
internal data class ResponseError(val code: Int, val message: String)

/*
 * Pairs a status code with the text of its error message.
 */
package com.ixtabex.app.net

data class ResponseError(val code: Int, val message: String)

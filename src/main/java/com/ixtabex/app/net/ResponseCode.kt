/*
 * Names HTTP status codes by their numeric value.
 */
package com.ixtabex.app.net

enum class ResponseCode(val code: Int) {
    CODE_OK(200),
    CODE_BAD_REQUEST(400),
    CODE_UNAUTHORIZED(401),
    CODE_INTERNAL_ERROR(500)
}

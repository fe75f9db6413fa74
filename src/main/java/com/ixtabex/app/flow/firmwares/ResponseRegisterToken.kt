/*
 * Server reply to a token registration: the request fields plus an id.
 */
package com.ixtabex.app.flow.firmwares

data class ResponseRegisterToken(val id: Int,
                                 val token: String,
                                 val deviceId: String,
                                 val typeId: Int,
                                 val vendorId: String)

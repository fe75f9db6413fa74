/*
 * Server reply that carries only a brand's numeric id.
 */
package com.ixtabex.app.flow.firmwares

data class ResponseRemoteBrand(val id: Int)

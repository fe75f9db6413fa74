/*
 * Holds a remote description as a list of per-locale translations.
 */
package com.ixtabex.app.flow.firmwares

data class ResponseRemoteDescription(
        val translations: List<ResponseRemoteTranslation>
)

/*
 * Pairs a locale string with the text translated for that locale.
 */
package com.ixtabex.app.flow.firmwares

data class ResponseRemoteTranslation(
        val locale: String,
        val translation: String
)

/*
 * Plain value pairing a locale with the device detail text for it.
 */
package com.ixtabex.app.description

data class DetailLocale(
        val locale: String,
        val detail: String
)

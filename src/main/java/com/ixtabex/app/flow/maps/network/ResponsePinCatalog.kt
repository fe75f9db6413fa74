/*
 * Holds the catalog entry each pin nests; image may be null.
 */
package com.ixtabex.app.flow.maps.network

data class ResponsePinCatalog(
    val id: Int,
    val name: String,
    val image: String?
)

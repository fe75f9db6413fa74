/*
 * Holds one pin, nesting catalog and owner records; only description may be null.
 */
package com.ixtabex.app.flow.maps.network

data class ResponsePin(
    val id: Int,
    val catalog: ResponsePinCatalog,
    val owner: ResponseTrailOwner,
    val longitude: Double,
    val latitude: Double,
    val name: String,
    val description: String?,
    val images: List<String>,
    val distance: Double
)

/*
 * Holds one name string; equality and copy come from the data class.
 */
package com.ixtabex.app.flow.maps.network

data class RequestName(
    val name: String,
)

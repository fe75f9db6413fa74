/*
 * Holds a single integer dimension value in an immutable data class.
 */
package com.ixtabex.app.flow.maps.network

data class RequestMetricUnits(
    val dimension: Int
)

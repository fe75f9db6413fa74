/*
 * Holds one trail's name, three date strings, distance, time, average pace and route in one
 * immutable value.
 */
package com.ixtabex.app.flow.maps.network

data class RequestAddTrail(
    val name: String,
    val date: String,
    val startDate: String,
    val endDate: String,
    val distance: Int,
    val time: Int,
    val avgPace: Double,
    val route: String,
)

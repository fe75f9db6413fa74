/*
 * Holds one trail with nested owner; dates and route stay unparsed strings here.
 */
package com.ixtabex.app.flow.maps.network

data class ResponseTrail(
    val id: Int,
    val name: String,
    val owner: ResponseTrailOwner,
    val date: String,
    val startDate: String,
    val endDate: String,
    val distance: Int,
    val time: Int,
    val avgPace: Double,
    val route: String
)

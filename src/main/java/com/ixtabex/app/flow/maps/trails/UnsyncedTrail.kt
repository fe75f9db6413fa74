package com.ixtabex.app.flow.maps.trails

import com.google.android.gms.maps.model.LatLng

/**
 * Trail info stored on the device that has not been synced yet.
 */
data class UnsyncedTrail (val name: String = "",
                          val startTime: Long,
                          val endTime: Long = 0,
                          val distance: Double = 0.0,
                          val time: Long,
                          val paceInKmH: Double = 0.0,
                          val route: List<LatLng> = listOf())

/*
 * Groups a catalog id, latitude and longitude, name, description and files into one Serializable
 * value.
 */
package com.ixtabex.app.flow.maps.network

import java.io.File
import java.io.Serializable

data class RequestSavePin(
    val catalogId: Int,
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val description: String,
    val files: List<File>,
): Serializable

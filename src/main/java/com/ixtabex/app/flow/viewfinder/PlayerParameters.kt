/*
 * Holds the source, optional output target, rotation, cache and motion settings that VlcPlayer
 * reads when it starts.
 */
package com.ixtabex.app.flow.viewfinder

data class PlayerParameters(
    val src: String,
    var dst: String?,
    val needRotate: Boolean,
    val vlcCache: Int,
    var asLocalFile: Boolean,
    val needMotionDetection: Boolean,
    val motionDetectionAccuracy: Float
) {
}

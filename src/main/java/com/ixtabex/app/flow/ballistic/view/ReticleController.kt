/*
 * Places an aim image inside a reticle container: each call to moveAim centres the aim, then
 * shifts it by offsets scaled to the container's half width and clamped so it stays within the
 * container.
 */
package com.ixtabex.app.flow.ballistic.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class ReticleController(
    private val reticleViewGroup: ViewGroup,
    private var aim: ImageView
) {

    companion object {
        /**
         * An offset of 7 moves the aim horizontally from the centre exactly to the container edge.
         */
        val reticleScale: Float = 7F
    }

    init {
        aim.visibility = View.VISIBLE
    }

    private var scaledOffset: Float = 0F

    fun moveAim(offsetX: Float, offsetY: Float) {
        // Sizes are read inside the posted block, on the view's message queue, rather than at call
        // time.
        reticleViewGroup.post {
            val halfReticleWidth = reticleViewGroup.width / 2
            val targetX = halfReticleWidth.toFloat() - aim.width / 2
            val halfReticleHeight = reticleViewGroup.height / 2
            val targetY = halfReticleHeight.toFloat() - aim.height / 2

            aim.x = targetX
            aim.y = targetY
            aim.visibility = View.VISIBLE

            // Example: a container 700 wide and an aim 100 wide give targetX 300 and scaledOffset
            // about 42.9; offsetX -3 puts the aim at about 428.6, while offsetX 8 clamps it to 0.
            // The same factor is used for Y.
            scaledOffset = targetX / reticleScale

            if (offsetX < 0) {
                setAimXRange(targetX, -offsetX * scaledOffset)
            } else if (offsetX > 0) {
                setAimXFloor(targetX, offsetX * scaledOffset)
            } else {
                aim.x = targetX
            }

            if (offsetY < 0) {
                setAimYRange(targetY, -offsetY * scaledOffset)
            } else if (offsetY > 0) {
                setAimYFloor(targetY, offsetY * scaledOffset)
            } else {
                aim.y = targetY
            }
        }
    }

    private fun setAimXFloor(target: Float, offsetX: Float) {
        var newX = target - offsetX
        if (newX < 0) {
            newX = 0f
        }
        aim.x = newX
    }

    private fun setAimXRange(target: Float, offsetX: Float) {
        var newX = target + offsetX
        if (newX >= 2f * target) {
            newX = 2f * target
        }
        aim.x = newX
    }

    private fun setAimYFloor(target: Float, offsetY: Float) {
        var newY: Float = target - offsetY
        if (newY < 0) {
            newY = 0f
        }
        aim.y = newY
    }

    private fun setAimYRange(target: Float, offsetY: Float) {
        var newY: Float = target + offsetY
        if (newY >= 2f * target) {
            newY = 2f * target
        } else if (newY < 0) {
            newY = 0f
        }
        aim.y = newY
    }
}

/*
 * Reads the rating request state and moves it between states.
 */
package com.ixtabex.app.rating

interface RatingController {
    val currentState: RatingState

    fun markReady(reason: RatingReason)
    fun postpone(): Boolean
    fun markAnswered()
}

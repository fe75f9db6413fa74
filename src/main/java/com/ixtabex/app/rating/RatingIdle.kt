package com.ixtabex.app.rating

/**
 * Idle state.
 * State, indicating that the rating request should not be displayed now.
 */
object RatingIdle : RatingState()

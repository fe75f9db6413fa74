package com.ixtabex.app.rating

/**
 * Postponed state.
 * State, indicating that the rating request has been postponed.
 */
object RatingPostponed : RatingState()

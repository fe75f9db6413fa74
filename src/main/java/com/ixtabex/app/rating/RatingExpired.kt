package com.ixtabex.app.rating

/**
 * Outdated state.
 * State, indicating that not enough time has passed since the reason date. Stored once the user
 * has answered the request.
 */
object RatingExpired : RatingState()

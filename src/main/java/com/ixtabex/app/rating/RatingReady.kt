package com.ixtabex.app.rating

/**
 * Ready state.
 * State, indicating that rating request could be displayed.
 *
 * @property reason Reason for the state.
 */
data class RatingReady(val reason: RatingReason) : RatingState()

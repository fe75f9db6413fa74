package com.ixtabex.app.rating

/**
 * States of the rating request.
 */
sealed class RatingState

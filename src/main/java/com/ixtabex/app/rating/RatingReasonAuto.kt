package com.ixtabex.app.rating

/**
 * Auto-generated rating request.
 */
class RatingReasonAuto : RatingReason()

package com.ixtabex.app.rating

/**
 * User-driven rating request.
 */
class RatingReasonUser : RatingReason()

package com.ixtabex.app.rating

/**
 * Session-driven rating request.
 */
class RatingReasonSession : RatingReason()

package com.ixtabex.app.rating

/**
 * Answers, provided by the user.
 */
enum class RatingAnswer {
    /**
     * If the app is liked by the user.
     */
    Like,

    /**
     * If the app is disliked by the user.
     */
    Dislike,

    /**
     * If the user does not want to answer now.
     */
    NotNow
}

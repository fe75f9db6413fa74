package com.ixtabex.app.rating

/**
 * The action selected by the user.
 */
enum class RatingAction {
    /**
     * Enum names are logged as they are, so renaming one changes the analytics text.
     */
    PostRating,

    SendEmail,

    Cancel
}

/*
 * Sends analytics events to Firebase Analytics. Each method gets the shared FirebaseAnalytics
 * instance for the given context, fills a Bundle with an item name and content type "text", and
 * logs it as a SELECT_CONTENT event. The three rating methods share the fixed item name
 * "UserRating" and differ only in their "full_text" message. logScreenView also sets the current
 * screen.
 */
package com.ixtabex.app.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixtabex.app.rating.RatingAction
import com.ixtabex.app.rating.RatingAnswer
import com.ixtabex.app.rating.RatingReason

object AnalyticsTracker {
    fun logRatingReason(context: Context, event: RatingReason) {
        val firebase = FirebaseAnalytics.getInstance(context)

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "UserRating")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text")
        // Uses the runtime subclass name of the reason, so RatingReasonUser gives "Rating showed
        // for RatingReasonUser".
        bundle.putString("full_text", "Rating showed for ${event.javaClass.simpleName}")
        firebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    fun logRatingAnswer(context: Context, event: RatingAnswer) {
        val firebase = FirebaseAnalytics.getInstance(context)

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "UserRating")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text")
        // event.name is the enum constant name, so NotNow gives "User selects NotNow".
        bundle.putString("full_text", "User selects ${event.name}")
        firebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    fun logRatingAction(context: Context, event: RatingAction) {
        val firebase = FirebaseAnalytics.getInstance(context)

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "UserRating")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text")
        // Uses the same "User selects" prefix as answers, so an action and an answer can be told
        // apart only by the constant name.
        bundle.putString("full_text", "User selects ${event.name}")
        firebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    /**
     * Logs the action to Firebase Analytics
     * @param context Activity
     * @param screenName Display Activity name in Firebase console
     */
    @JvmStatic
    fun logScreenView(context: Activity, screenName: String?) {
        // A null screen name logs nothing and leaves the current screen unchanged.
        screenName?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            firebaseAnalytics.setCurrentScreen(context, it, null /* class override */)

            val bundle = Bundle()
            // Here the item name is the screen name itself, not the fixed "UserRating" used by the
            // rating events.
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, it)
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text")
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        }
    }
}

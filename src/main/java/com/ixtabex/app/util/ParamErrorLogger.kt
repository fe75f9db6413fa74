/*
 * Logs a parameter error message to Firebase Analytics as a SELECT_CONTENT event, carrying the
 * message text. A null message is dropped without logging anything.
 */
package com.ixtabex.app.util

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object ParamErrorLogger {
    fun logParamError(context: Context, msg: String?) {
        if(msg != null) {
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,
                Bundle().apply {
                    putString(FirebaseAnalytics.Param.ITEM_NAME, "Param error")
                    putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text")
                    // The text is sent under a custom key and prefixed, so "bad range" is logged
                    // as "message: bad range".
                    putString("full_text", "message: $msg")
                })
        }
    }
}

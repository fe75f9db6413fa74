/*
 * Lets the shown content fragment receive intents for its screen.
 */
package com.ixtabex.app.host

import android.content.Intent

interface IntentHandler {
    fun handleIntent(intent: Intent)
}

/*
 * AuthTask's background outcome; doInBackground fills exactly one of the two fields.
 */
package com.ixtabex.app.flow.livestream.youtube.account

data class MakeTaskResult(val exception: Exception?, val eventData: GoogleAccount?)

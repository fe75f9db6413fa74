/*
 * Runs on an AsyncTask to find the signed-in channel's default persistent YouTube broadcast and
 * the stream bound to it. It returns a GoogleAccount holding the stream's ingest address and the
 * broadcast's watch link. A progress dialog is shown from onPreExecute until onPostExecute or
 * cancelTask. In onPostExecute, exceptions are sorted into the subclass's abstract callbacks: no
 * broadcast, a recoverable auth problem with an intent to launch, specific API reasons, or generic
 * failure. Success goes to onStreamAccountReady. All of these callbacks run on the main thread.
 */
package com.ixtabex.app.flow.livestream.youtube.account

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.youtube.YouTube
import com.google.api.services.youtube.YouTubeScopes
import com.ixtabex.app.R
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.extensions.showProgressDialog

import java.io.IOException

abstract class AuthTask(private val context: Context, private val credential: GoogleAccountCredential) :
    AsyncTask<Void, Void, MakeTaskResult>() {

    private var progressDialog: ProgressDialog? = null

    companion object {
        /**
         * The credential asks only for the YOUTUBE scope. Its account name is read later as the
         * GoogleAccount's name.
         */
        fun createCredential(context: Context): GoogleAccountCredential =
            GoogleAccountCredential.usingOAuth2(context, setOf(YouTubeScopes.YOUTUBE))
    }

    @Throws(IOException::class)
    private fun fetchStream(): GoogleAccount {
        // The API's address is YouTube's own unless the system property ixtabex.youtube.url names another.
        val service = YouTube.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory.getDefaultInstance(), credential)
            .setRootUrl(System.getProperty("ixtabex.youtube.url", YouTube.DEFAULT_ROOT_URL))
            .setApplicationName(context.getString(R.string.ApplicationName))
            .build()

        // Only the caller's own persistent broadcasts are listed. contentDetails is requested
        // because it carries the boundStreamId used next.
        val broadcastsResponse = service.liveBroadcasts().list("id,contentDetails,snippet")
            .apply {
                setBroadcastType("persistent")
                setMine(true)
            }.execute()
        val broadcasts = broadcastsResponse.items
        // NoBroadcastException is raised only when no returned broadcast has a snippet; an empty
        // list counts as none.
        if (broadcastsResponse.items.filter { it.snippet != null }.isEmpty()) {
            throw NoBroadcastException()
        }
        // If no broadcast is flagged default, broadcast is null and the !! below throws.
        // doInBackground catches that and it ends in onFailure.
        val broadcast = broadcasts.firstOrNull {
            it.snippet.isDefaultBroadcast!!
        }
        val boundStreamId = broadcast!!.contentDetails.boundStreamId

        val streams = service.liveStreams().list("cdn,snippet")
            .apply {
                setId(boundStreamId)
            }.execute().items
        // The stream's ingest URL joins ingestionAddress and streamName with a slash: A and S give
        // "A/S".
        val stream = streams.firstOrNull {
            it.snippet.isDefaultStream!!
        }

        val broadcastId = broadcast.id
        val streamUrl = stream!!.cdn.ingestionInfo.run {
            ingestionAddress + "/" + streamName
        }
        val broadcastUrl = "http://youtu.be/$broadcastId"
        val accountName = credential.selectedAccountName

        // By position, streamUrl fills rtmpUrl and broadcastUrl fills videoUrl; videoId stays
        // null.
        return GoogleAccount(accountName, streamUrl, broadcastUrl)
    }

    /**
     * Any exception, including API, IO and null failures, is logged and wrapped, so onPostExecute
     * can sort it on the main thread.
     */
    override fun doInBackground(vararg params: Void?): MakeTaskResult {
        return try {
            MakeTaskResult(null, fetchStream())
        } catch (ex: Exception) {
            AppLogger.YKN.logException(ex)
            MakeTaskResult(ex, null)
        }
    }

    /**
     * The dialog is dismissed here because a cancelled AsyncTask does not call onPostExecute.
     * cancel(true) may interrupt the running request.
     */
    fun cancelTask() {
        if (!this.isCancelled && this.status != Status.FINISHED) {
            progressDialog?.run {
                dismiss()
                progressDialog = null
            }

            this.cancel(true)
        }
    }

    override fun onPreExecute() {
        progressDialog = showProgressDialog(context, null, context.getString(R.string.General_PleaseWait))
    }

    /**
     * The !! depends on onPreExecute having set the dialog, which AsyncTask guarantees before it
     * delivers a result.
     */
    override fun onPostExecute(taskResult: MakeTaskResult) {
        progressDialog!!.dismiss()
        progressDialog = null

        val error = taskResult.exception
        if (error != null) {
            when (error) {
                is NoBroadcastException -> showMessage(R.string.Youtube_Dashboard)
                is UserRecoverableAuthIOException -> {
                    val intent = error.intent
                    startAuthIntent(intent)
                }
                is GoogleJsonResponseException -> {
                    val details = error.details
                    val info = details?.errors?.firstOrNull()
                    // Only the first error's reason is checked. Missing details give a null reason
                    // and fall to onFailure.
                    when (info?.reason) {
                        "liveStreamingNotEnabled" -> showMessage(R.string.Youtube_Confirm_Link)
                        "authError" -> onAuthError()
                        else -> onFailure()
                    }
                }
                else -> onFailure()
            }
        } else if (taskResult.eventData != null) {
            onStreamAccountReady(taskResult.eventData)
        }
    }

    abstract fun onAuthError()
    abstract fun showMessage(message: Int)
    abstract fun startAuthIntent(intent: Intent)
    abstract fun onStreamAccountReady(account: GoogleAccount)
    abstract fun onFailure()
}

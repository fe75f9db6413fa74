/*
 * Creates a Facebook live video for the current profile through the Graph API, reads back its link
 * and stream URL, updates its description, and revokes permissions on logout, using the current
 * access token for every request. Creating a video chains two asynchronous requests: the POST to
 * live_videos goes to handleGraphResponse, which on success calls fetchPermalink, and that
 * response's handler packs the profile name, stream URL, full link and video id into a
 * GoogleAccount. Results and errors both go to the nullable listener, so a callback that lands
 * while it is unset is dropped.
 */
package com.ixtabex.app.flow.livestream.facebook

import android.content.Context
import android.os.Bundle

import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.ixtabex.app.R
import com.ixtabex.app.flow.livestream.youtube.account.GoogleAccount

import java.util.Arrays

class FacebookManager(private val context: Context) {

    private val streamUrlField = "stream_url"
    private val permalinkField = "permalink_url"
    private val idField = "id"

    var listener: Listener? = null

    /**
     * With a token, sends a DELETE to /me/permissions and logs out locally inside the callback,
     * whatever the response was. Without a token, it logs out and calls postExecute at once.
     */
    fun logout(postExecute: () -> Unit) {
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, GraphRequest.Callback {
                LoginManager.getInstance().logOut()
                postExecute()
            }).executeAsync()
        } else {
            LoginManager.getInstance().logOut()
            postExecute()
        }
    }

    /**
     * The retry flag is not used to repeat the request; it is only passed on to onPublishFailed
     * when error code 200 comes back.
     */
    fun createLiveVideo(currentProfile: Profile,retry: Boolean = true) {
        GraphRequest(AccessToken.getCurrentAccessToken(), "/${currentProfile.id}/live_videos", Bundle(), HttpMethod.POST, GraphRequest.Callback {
            handleGraphResponse(it,retry)
        }).executeAsync()
    }

    /**
     * postExecute runs whether or not the update succeeded, because the response is ignored.
     */
    fun updateDescription(videoId: String, description: String, postExecute: () -> Unit) {
        GraphRequest(AccessToken.getCurrentAccessToken(), videoId, Bundle().apply { putString("description", description) }, HttpMethod.POST, GraphRequest.Callback {
            postExecute()
        }).executeAsync()
    }

    private fun handleGraphResponse(response: GraphResponse,retry: Boolean) {
        if (response.error != null) {
            // Codes 190 and 100 both ask for a re-login, -1 shows the connection error string, 200
            // reports a publish failure with the retry flag, and any other code shows the server's
            // own message.
            when (response.error.errorCode) {
                190 -> listener?.onReloginRequired()
                100 -> listener?.onReloginRequired()
                -1 -> listener?.onMessage(context.getString(R.string.Error_Connection_Issue))
                200 -> listener?.onPublishFailed(retry)
                else -> listener?.onMessage(response.error.errorMessage)
            }
        } else {
            // Both id and stream_url must be present to go on; if either is missing, only the
            // generic error message is sent.
            if (response.jsonObject.has(streamUrlField) && response.jsonObject.has(idField)) {
                fetchPermalink(response.jsonObject.getString(idField),response.jsonObject.getString(streamUrlField))
            } else {
                listener?.onMessage(context.resources.getString(R.string.Restreaming_YoutubeConnection_UnknownError))
            }
        }
    }

    private fun fetchPermalink(videoId: String,streamUrl: String) {
        GraphRequest(AccessToken.getCurrentAccessToken(), "/$videoId/?fields=permalink_url,stream_url,status", null, HttpMethod.GET, GraphRequest.Callback {
            handlePermalink(videoId,streamUrl,it)
        }).executeAsync()
    }

    private fun handlePermalink(videoId: String,streamUrl: String, response: GraphResponse) {
        if (response.error != null) {
            listener?.onMessage(response.error.errorMessage)
        } else {
            if (response.jsonObject.has(permalinkField)) {
                val currentProfile = Profile.getCurrentProfile()
                val link = "https://www.facebook.com${response.jsonObject.getString(permalinkField)}"
                // The stream URL comes from the creation response, not from this fetch, even
                // though this request also asks for stream_url.
                val account = GoogleAccount(currentProfile.name,streamUrl,link,videoId)
                listener?.onAccountReady(account)
            } else {
                listener?.onMessage(context.resources.getString(R.string.Restreaming_YoutubeConnection_UnknownError))
            }
        }
    }


    companion object {
        /**
         * Permission list reachable without an instance; it holds the single entry publish_video.
         */
        val permissions: List<String> = Arrays.asList("publish_video")
    }


    interface Listener {
        fun onAccountReady(account: GoogleAccount)
        fun onMessage(message: String)
        fun onPublishFailed(retry: Boolean)
        fun onReloginRequired()
    }
}

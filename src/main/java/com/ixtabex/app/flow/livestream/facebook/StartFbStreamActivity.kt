/*
 * Screen for a Facebook live video that already exists. It takes the prepared GoogleAccount from
 * the launching intent, shows the profile photo and lets the user share the video link, sign out
 * or start streaming. After a device connects, any text in the details field is first posted as
 * the video's description, then routeToDevice either stops on a timelapse session or stores the
 * account and opens StreamHostActivity. The activity is FacebookManager's listener from onCreate
 * and onResume until onPause, so Graph callbacks that land while it is paused are discarded.
 */
package com.ixtabex.app.flow.livestream.facebook

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.app.ShareCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.Profile
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.dialog.ConfirmCallback
import com.ixtabex.app.dialog.ConfirmDialog
import com.ixtabex.app.dialog.DialogInitData
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.model.CameraParams
import com.ixtabex.app.flow.livestream.LivestreamDeviceFragment
import com.ixtabex.app.flow.livestream.youtube.account.AccountsStore
import com.ixtabex.app.flow.livestream.youtube.account.GoogleAccount
import com.ixtabex.app.flow.restreaming.preview.StreamHostActivity
import com.ixtabex.app.util.DialogHelper
import com.ixtabex.app.util.NetworkClickListener

import kotlinx.android.synthetic.main.activity_start_fb_stream.*

class StartFbStreamActivity : LivestreamDeviceFragment(), FacebookManager.Listener, ConfirmCallback {

    companion object {

        /**
         * Thin static wrapper over BaseActivity.launchActivity, used by routeToDevice to open the
         * stream host.
         */
        fun startActivityFor(context: Context, kclass: Class<out BaseActivity>) {
            BaseActivity.launchActivity(context, kclass)
        }
    }

    // Created in onCreate. It stays null before that, and each ?. call on it is skipped while it
    // is null.
    private var facebookManager: FacebookManager? = null
    // Set from the intent extra in onCreate and replaced by onAccountReady. Its videoId feeds the
    // description update and its videoUrl feeds sharing.
    private var account: GoogleAccount? = null

    private fun showSignOutDialog() {
        val title = getString(R.string.Restreaming_Facebook_SignOutDialog_Title)
        val text = getString(R.string.Restreaming_Facebook_SignOutDialog_Text)
        val pos = getString(R.string.Restreaming_Facebook_SignOutDialog_Title)
        val neg = getString(R.string.General_Alert_Cancel)
        ConfirmDialog.newInstance(DialogInitData(title,text,pos,neg)).show(supportFragmentManager,"")
    }

    // Does nothing while account is null. Otherwise the message is the localized prefix, a space,
    // then the video URL.
    private val shareListener: NetworkClickListener = object : NetworkClickListener() {

        override fun onClickWhenConnected(v: View) {
            account?.let {
                shareMessage(this@StartFbStreamActivity, getString(R.string.Restreaming_Sharing_MessagePrefix) + " " + it.videoUrl)
            }
        }
    }

    /**
     *
     * listeners
     *
     */
    override fun onReloginRequired() {
        // finish is called only from the logout callback, so the screen closes after the
        // permission revoke request has returned.
        Toast.makeText(this, getString(R.string.Restreaming_Facebook_Error_Need_ReLogin), Toast.LENGTH_SHORT).show()
        facebookManager?.logout { finish() }
    }

    // Progress stays visible for the length of the revoke request and is dismissed just before the
    // screen closes.
    override fun onConfirm(s: String?) {
        showProgress()
        facebookManager?.logout { dismissProgress(); finish() }
    }

    override fun onCancel() { }

    // Also serves as the error path for requests started under showProgress, so it must dismiss
    // progress before showing the toast.
    override fun onMessage(message: String) {
        dismissProgress()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun routeToDevice(device: Device) {
        // Timelapse sessions turn autoConnect off and show a file-view message instead of
        // streaming. Other sessions turn it on and hand over to the stream host.
        if (CameraParams.isTimelapse(device.session.params)) {
            autoConnect = false
            DialogHelper.showMessage(this, R.string.Viewfinder_FileViewMode_Title, R.string.Viewfinder_FileViewMode_Subtitle)
        } else {
            autoConnect = true
            // With a null account, autoConnect is still set but nothing is stored and the screen
            // stays open.
            account?.let {
                AccountsStore(this).setStreamAccount(it)
                // The account is saved to AccountsStore before StreamHostActivity starts, and this
                // screen then closes.
                startActivityFor(this, StreamHostActivity::class.java)
                finish()
            }
        }
    }

    override fun onDeviceConnected(d: Device) {
        val details = edtDetails.text
        // An empty details field skips the network call entirely. Otherwise routing waits for the
        // update callback, which fires even when the update fails.
        if (details.isNotEmpty()) {
            showProgress()
            // A null account sends an empty string as the video id.
            facebookManager?.updateDescription(account?.videoId ?: "", edtDetails.text.toString()) {
                dismissProgress()
                routeToDevice(d)
            }
        } else {
            routeToDevice(d)
        }
    }

    // The retry flag is ignored: any publish failure closes the screen.
    override fun onPublishFailed(retry: Boolean) {
        dismissProgress()
        finish()
    }

    override fun onAccountReady(facebookAccount: GoogleAccount) {
        account = facebookAccount
    }


    /**
     *
     * lifecycle
     *
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentViewAndBind(R.layout.activity_start_fb_stream)

        val bundle = intent.extras
        // Requires the launching intent to carry extras, with the account stored under
        // key_google_account.
        val preparedAccount = bundle!!.getSerializable("key_google_account")
        account = preparedAccount as GoogleAccount

        if (account == null) {
            Toast.makeText(this@StartFbStreamActivity, R.string.Restreaming_YoutubeConnection_UnknownError, Toast.LENGTH_SHORT).show()
            finish()
        }

        val profile = Profile.getCurrentProfile()
        val options = RequestOptions().circleCrop()
        // Loads the 200 by 200 profile picture, circle-cropped by Glide.
        Glide.with(this).load(profile.getProfilePictureUri(200,200)).apply(options).into(ivUserPhoto)

        facebookManager = FacebookManager(this)
        facebookManager?.listener = this

        btnSignOut.setOnClickListener { showSignOutDialog() }
        btnShareStream.setOnClickListener(shareListener)
        // connectClickListener comes from the parent class; the device connection it leads to is
        // handled in onDeviceConnected.
        btnStartStream.setOnClickListener(connectClickListener)
    }

    override fun onDestroy() {
        dismissProgress()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the listener here means responses that arrive while paused reach no handler and
        // are not replayed on resume.
        facebookManager?.listener = null
    }

    override fun onResume() {
        super.onResume()
        facebookManager?.listener = this
    }

    // Opens the system share chooser with the message as plain text.
    fun shareMessage(activity: Activity, message: String) {
        ShareCompat.IntentBuilder.from(activity)
                .setText(message)
                .setType("text/plain")
                .startChooser()
    }
}

/*
 * Lets the user pick a live stream channel. YouTube opens ManageYoutubeActivity. Facebook either
 * starts a login for publish permissions or, when a profile already exists, asks FacebookManager
 * to create a live video while a progress dialog is shown. A new FacebookManager is built and set
 * as the listener in each onResume and detached in onPause, so its callbacks reach this activity
 * only while it is in the foreground. Login results come back through onActivityResult, which
 * hands them to the Facebook CallbackManager and checks the profile again one second later.
 */
package com.ixtabex.app.flow.livestream

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseVideoActivity
import com.ixtabex.app.flow.livestream.facebook.FacebookManager
import com.ixtabex.app.flow.livestream.facebook.StartFbStreamActivity
import com.ixtabex.app.flow.livestream.youtube.ManageYoutubeActivity
import com.ixtabex.app.flow.livestream.youtube.account.AccountsStore
import com.ixtabex.app.flow.livestream.youtube.account.GoogleAccount
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.extensions.setVisible
import com.ixtabex.app.util.extensions.showProgressDialog

class SelectChannelActivity : BaseVideoActivity(), FacebookManager.Listener {

    private var progressDialog: ProgressDialog? = null
    /**
     * Null before the first onResume and after onDestroy; calls made through it are skipped in
     * those periods.
     */
    private var facebookManager: FacebookManager? = null
    /**
     * Created in onCreate and fed by onActivityResult, which runs after onCreate.
     */
    private lateinit var callbackManager: CallbackManager
    private var logger = AppLogger("FacebookManager")


    /**
     * Only the error path reacts. Success and cancel are handled by the delayed profile check in
     * onActivityResult.
     */
    private val facebookCallback = object : FacebookCallback<LoginResult> {
        override fun onError(error: FacebookException) {
            getLogger().error(error.localizedMessage)
            Toast.makeText(
                this@SelectChannelActivity,
                R.string.Restreaming_YoutubeConnection_UnknownError,
                Toast.LENGTH_SHORT
            ).show()
        }

        override fun onCancel() {

        }

        override fun onSuccess(loginResult: LoginResult) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_channel)

        // Marks the stream state as needing reconnection each time this screen is created.
        LivestreamStateManager(this).state = LivestreamState.NEED_RECONNECT

        setSupportActionBar(findViewById(R.id.theToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)

        findViewById<Button>(R.id.channelYoutube).setOnClickListener {
            startActivity(Intent(this, ManageYoutubeActivity::class.java))
        }

        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)
        val fbContainer = findViewById<LinearLayout>(R.id.fbContainer)
        fbContainer.setVisible(false)

        findViewById<Button>(R.id.channelFacebook).setOnClickListener {
            // Despite its name, this holds the current Profile. Null means nobody is logged in, so
            // a login is started instead of a live video.
            val accessToken = Profile.getCurrentProfile()
            if (accessToken == null) {
                LoginManager.getInstance().logInWithPublishPermissions(this, FacebookManager.permissions)
            } else {
                showProgress()
                facebookManager?.createLiveVideo(accessToken)
            }
        }
    }

    private fun refreshFacebookButton() {
        val loginButtonTitle: Int = if (Profile.getCurrentProfile() == null) {
            R.string.Restreaming_Account_Facebook_Login_Button
        } else {
            R.string.Restreaming_Account_Facebook_Continue_Button
        }
        findViewById<Button>(R.id.channelFacebook).setText(loginButtonTitle)
    }

    private fun refreshYoutubeButton() {
        val loginButtonTitle: Int = if (hasYoutubeAccount()) {
            R.string.Restreaming_Account_Youtube_Continue_Button
        } else {
            R.string.Restreaming_Account_Youtube_Login_Button
        }
        findViewById<Button>(R.id.channelYoutube).setText(loginButtonTitle)
    }

    /**
     * Cancels only an existing dialog that is still showing, so repeated calls from several
     * callbacks do nothing after the first.
     */
    private fun dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.cancel()
            }
        }
    }

    private fun hasYoutubeAccount(): Boolean {
        return !AccountsStore(this).getAccounts().isEmpty()
    }

    private fun showProgress() {
        // The returned dialog is kept so that dismissProgress can cancel it later.
        progressDialog = showProgressDialog(this, null, getString(R.string.General_PleaseWait))
        progressDialog?.show()
    }

    /**
     * After a failed publish, a true needReLogin restarts the publish-permission login, and its
     * result returns through onActivityResult.
     */
    override fun onPublishFailed(needReLogin: Boolean) {
        Toast.makeText(
            this,
            R.string.Restreaming_Facebook_Error_Create_Link,
            Toast.LENGTH_SHORT
        ).show()

        dismissProgress()

        if (needReLogin) {
            LoginManager.getInstance().logInWithPublishPermissions(this, FacebookManager.permissions)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The Facebook SDK gets the result only when data is present.
        if (data != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }

        // Progress is shown for every result, whatever the request code. The delayed check below
        // either dismisses it or leaves it open for a FacebookManager callback.
        showProgress()

        // Checks the Facebook profile again after a one second delay.
        Handler().postDelayed({
            // A profile now present means login succeeded, so the button switches to its continue
            // title and a live video is requested. Otherwise progress ends and the button keeps
            // its login title.
            if (Profile.getCurrentProfile() != null) {
                refreshFacebookButton()
                val fbManager = facebookManager
                fbManager?.createLiveVideo(Profile.getCurrentProfile(), false)
            } else {
                dismissProgress()
                refreshFacebookButton()
            }
        }, 1000)
    }

    /**
     * Ends the dialog before the window goes away and drops the manager reference.
     */
    override fun onDestroy() {
        dismissProgress()
        facebookManager = null
        super.onDestroy()
    }


    override fun onPause() {
        super.onPause()
        // Detaches the listener so results that arrive while paused are not delivered to this
        // activity.
        facebookManager?.listener = null
    }

    override fun onResume() {
        super.onResume()
        // Builds a new manager on each resume, replacing the one from the previous resume.
        facebookManager = FacebookManager(this)
        facebookManager?.listener = this
        // Titles are recomputed on every resume, because logins done in other screens change which
        // title applies.
        refreshFacebookButton()
        refreshYoutubeButton()
    }

    fun getLogger(): AppLogger {
        return logger
    }

    override fun onDisconnected() {

    }

    /**
     * Passes the account to StartFbStreamActivity under "key_google_account"; this activity stays
     * in the back stack.
     */
    override fun onAccountReady(facebookAccount: GoogleAccount) {
        dismissProgress()
        val intent = Intent(this, StartFbStreamActivity::class.java)
        intent.putExtra("key_google_account", facebookAccount)
        startActivity(intent)
    }

    override fun onMessage(message: String) {
        dismissProgress()
        Toast.makeText(
            this,
            message,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Shows the relogin message, then logs out.
     */
    override fun onReloginRequired() {
        dismissProgress()
        val message = getString(R.string.Restreaming_Facebook_Error_Need_ReLogin)
        Toast.makeText(
            this,
            message,
            Toast.LENGTH_SHORT
        ).show()

        // The button returns to its login title only after the logout callback runs.
        facebookManager?.logout {
            refreshFacebookButton()
        }
    }

}

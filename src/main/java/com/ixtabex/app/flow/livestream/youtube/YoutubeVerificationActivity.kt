/*
 * Checks once whether a chosen Google account can stream on YouTube and moves on to the share
 * screen when it can. The account name comes in the intent as key_google_account. Tapping verify
 * builds a credential for that account and runs an AuthTask: success stores the account and opens
 * ShareStreamActivity, a message id is opened as a link, and errors or an authorization request
 * only show a toast. onStop cancels the task and finishes, so leaving the screen always ends the
 * check.
 */
package com.ixtabex.app.flow.livestream.youtube

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseVideoActivity
import com.ixtabex.app.flow.livestream.youtube.account.AccountsStore
import com.ixtabex.app.flow.livestream.youtube.account.AuthTask
import com.ixtabex.app.flow.livestream.youtube.account.GoogleAccount

class YoutubeVerificationActivity : BaseVideoActivity() {
    private lateinit var accountsStore: AccountsStore
    private var authTask: AuthTask? = null

    public override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentViewAndBind(R.layout.activity_verify_youtube)
        accountsStore = AccountsStore(this)
        // Sets up the up button with a close icon, checking the action bar for null before each
        // step.
        if (this.supportActionBar != null) {
            this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (this.supportActionBar != null) {
            this.supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        if (this.supportActionBar != null) {
            this.supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_white)
        }
    }

    override fun onStop() {
        super.onStop()
        if (authTask != null) {
            authTask!!.cancelTask()
            authTask = null
        }
        // Finishing in onStop means this screen does not survive going to the background,
        // including after it opens the share screen.
        finish()
    }

    override fun onDisconnected() {}

    @OnClick(R.id.btnVerifyAccount)
    @SuppressLint("StaticFieldLeak")
    internal fun onCheckStreamClick() {
        val credential = AuthTask.createCredential(this)
        // The !! throws if createCredential returns null; a missing extra leaves the selected
        // account name null.
        credential!!.selectedAccountName = getIntent().getStringExtra("key_google_account")
        authTask = object : AuthTask(this@YoutubeVerificationActivity, credential) {
            // An extra authorization screen is never launched here; the user only sees the error
            // toast.
            override fun startAuthIntent(intent: Intent) {
                Toast.makeText(this@YoutubeVerificationActivity, R.string.Restreaming_YoutubeConnection_UnknownError, Toast.LENGTH_SHORT).show()
            }

            override fun onStreamAccountReady(result: GoogleAccount) {
                accountsStore.addAccount(result)
                val intent = Intent(this@YoutubeVerificationActivity, ShareStreamActivity::class.java)
                intent.putExtra("key_google_account", result)
                startActivity(intent)
            }

            override fun showMessage(messageId: Int) {
                // The message id names a string resource that is parsed as a URI and opened with
                // ACTION_VIEW.
                startActivity(Intent("android.intent.action.VIEW", Uri.parse(this@YoutubeVerificationActivity.getString(messageId))))
            }

            override fun onFailure() {
                Toast.makeText(this@YoutubeVerificationActivity, R.string.Restreaming_YoutubeConnection_UnknownError, Toast.LENGTH_SHORT).show()
            }

            override fun onAuthError() {
                Toast.makeText(this@YoutubeVerificationActivity, R.string.Restreaming_YoutubeConnection_UnknownError, Toast.LENGTH_SHORT).show()
            }
        }
        // execute() uses AsyncTask's default serial executor, unlike the thread pool used on the
        // account screen.
        authTask?.execute()
    }
}

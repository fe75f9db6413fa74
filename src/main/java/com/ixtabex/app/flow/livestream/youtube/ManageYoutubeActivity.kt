/*
 * Lets the user keep a list of YouTube accounts and start a stream with one of them. Adding goes
 * through the picker's account permission check, then the credential's account chooser; the picked
 * account is stored and the list is rebuilt. Tapping an account selects it on the shared
 * credential and, when streaming is available, runs an AuthorizationTask whose callbacks store the
 * account and open ShareStreamActivity, launch an extra authorization screen, or show the
 * enable-YouTube dialog that leads to YoutubeVerificationActivity. A long press opens a removal
 * overlay, and the chosen account rides in the remove button's tag. Any running task is cancelled
 * in onStop.
 */
package com.ixtabex.app.flow.livestream.youtube

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.ixtabex.app.BuildFlags
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseVideoActivity
import com.ixtabex.app.dialog.ConfirmCallback
import com.ixtabex.app.dialog.ConfirmDialog
import com.ixtabex.app.dialog.DialogInitData
import com.ixtabex.app.flow.livestream.youtube.account.AccountPicker
import com.ixtabex.app.flow.livestream.youtube.account.AccountsStore
import com.ixtabex.app.flow.livestream.youtube.account.AuthTask
import com.ixtabex.app.flow.livestream.youtube.account.PlayServicesChecker
import com.ixtabex.app.flow.livestream.youtube.account.RequestCode
import com.ixtabex.app.flow.livestream.youtube.account.GoogleAccount
import com.ixtabex.app.flow.livestream.youtube.account2.AccountView
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.util.ExponentialBackOff
import pub.devrel.easypermissions.EasyPermissions

class ManageYoutubeActivity : BaseVideoActivity(), AccountPicker.AccountListener, EasyPermissions.PermissionCallbacks,
        ConfirmCallback, AccountView.AccountActionListener {

    private lateinit var accountsStore: AccountsStore
    /**
     * Built during field initialization, before onCreate, with this activity as both context and
     * listener.
     */
    private val picker: AccountPicker = AccountPicker(this, this)
    /**
     * Shared state: set up in onCreate, its selected account name is set in onAccountClick and
     * later read by the running task and by onConfirm.
     */
    private var credential: GoogleAccountCredential? = null
    /**
     * Holds the task currently running, so onStop can cancel it and drop the reference.
     */
    private var currentTask: AuthTask? = null

    public override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentViewAndBind(R.layout.activity_youtube_manager)

        accountsStore = AccountsStore(this)
        // OAuth2 credential limited to the YouTube scope; the exponential back-off governs retries
        // of its token requests.
        credential = GoogleAccountCredential.usingOAuth2(applicationContext, listOf("https://www.googleapis.com/auth/youtube"))
        credential!!.setBackOff(ExponentialBackOff())

        showAccounts()
        findViewById<TextView>(R.id.tvAddAccount).setOnClickListener {
            picker.checkAccountPermission(this)
        }

        // the button's tag holds the account chosen for removal
        findViewById<TextView>(R.id.btnRemoveAccount).setOnClickListener {
            // The tag is null after the overlay was dismissed, so the type check stops a stale
            // click from removing anything; a removal hides the overlay and redraws the list.
            if (it.getTag() is GoogleAccount) {
                val account: GoogleAccount = it.getTag() as GoogleAccount
                accountsStore.removeAccount(account.accountName)
                findViewById<FrameLayout>(R.id.mainContainer).visibility = View.GONE
                showAccounts()
            }

        }
        // Tapping the overlay dismisses it: clearing the tag disarms the remove button and the row
        // highlights are reset.
        findViewById<FrameLayout>(R.id.mainContainer).setOnClickListener {
            findViewById<TextView>(R.id.btnRemoveAccount).setTag(null)
            findViewById<FrameLayout>(R.id.mainContainer).visibility = View.GONE
            clearAccountHighlights()
        }
        resolvePlayServices()
    }

    private fun resolvePlayServices() {
        val playServicesChecker = PlayServicesChecker()
        // Returns early unless both hold: isPublicBeta is set and Play Services is unavailable;
        // with isPublicBeta false no resolution ever runs.
        if (!BuildFlags.isPublicBeta || playServicesChecker.isAvailable(this)) {
            return
        }
        playServicesChecker.resolve(
                PlayServicesChecker.ResolvePlayServicesEntity(this,
                        requestCode = RequestCode.REQUEST_GOOGLE_PLAY_SERVICES.code)
        )
    }

    override fun onStop() {
        super.onStop()
        cancelAuthTask()
    }

    private fun cancelAuthTask() {
        currentTask?.let {
            it.cancelTask()
            currentTask = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each request code resumes a different step: a granted authorization goes back through
        // the online check, while the additional authorization restarts the task directly.
        when (requestCode) {
            RequestCode.REQUEST_GOOGLE_PLAY_SERVICES.code ->
                if (resultCode != RESULT_OK) {
                    Toast.makeText(this, R.string.Restreaming_Preconditions_NeedPlayServices,
                            Toast.LENGTH_SHORT).show()
                }
            RequestCode.REQUEST_ACCOUNT_PICKER.code ->
                if (resultCode == RESULT_OK && data != null && data.extras != null) {
                    picker.handleResult(data)
                }
            RequestCode.REQUEST_AUTHORIZATION.code -> {
                if (resultCode == RESULT_OK) {
                    authorizeIfOnline()
                }
            }
            RequestCode.REQUEST_AUTHORIZATION_ADDITIONAL.code -> if (resultCode == RESULT_OK) {
                startAuthTask()
            }
        }
    }

    private fun authorizeIfOnline() {
        if (!isStreamingAvailable) {
            Toast.makeText(this, R.string.Restreaming_Preconditions_NeedInternet, Toast.LENGTH_SHORT).show()
        } else {
            startAuthTask()
        }
    }

    /**
     * Confirming this dialog arrives in onConfirm, which opens the verification screen; cancelling
     * does nothing.
     */
    private fun showEnableYoutubeDialog() {
        ConfirmDialog.newInstance(DialogInitData(
                title = this.getString(R.string.Restreaming_YoutubeEnabling_EnterDialog_Title),
                message = this.getString(R.string.Restreaming_YoutubeEnabling_EnterDialog_Message),
                okButton = this.getString(R.string.General_Alert_Ok),
                cancelButton = this.getString(R.string.General_Alert_Cancel)))
                .show(supportFragmentManager, "")
    }

    @SuppressLint("StaticFieldLeak")
    private fun startAuthTask() {

        // Does nothing while the credential is null; the task runs on the thread pool executor
        // rather than AsyncTask's default serial one.
        credential?.let {
            currentTask = AuthorizationTask(it, this, it, this)
            currentTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the result into onPermissionsGranted or onPermissionsDenied on
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onAccountsPermissionGranted() {
        // The chooser's result returns through onActivityResult under REQUEST_ACCOUNT_PICKER.
        startActivityForResult(credential?.newChooseAccountIntent(), RequestCode.REQUEST_ACCOUNT_PICKER.code)
    }

    override fun onAccountPicked(streamAccount: GoogleAccount) {
        accountsStore.addAccount(streamAccount)
        showAccounts()
    }

    override fun onDisconnected() {}

    override fun onAccountLongClick(streamAccount: GoogleAccount) {
        // Keeps the long-pressed account on the remove button so the click handler knows what to
        // delete.
        findViewById<TextView>(R.id.btnRemoveAccount).setTag(streamAccount)
        findViewById<FrameLayout>(R.id.mainContainer).visibility = View.VISIBLE
    }

    override fun onAccountClick(streamAccount: GoogleAccount) {
        // GoogleAccountCredential looks the name up among the device's accounts; if the account is
        // gone, selectedAccount stays null and the stale stored entry is dropped.
        credential?.setSelectedAccountName(streamAccount.accountName)
        if (credential?.selectedAccount == null) {
            Toast.makeText(this, R.string.Restreaming_Account_Was_Removed, Toast.LENGTH_SHORT)
                    .show()
            accountsStore.removeAccount(streamAccount.accountName)
            showAccounts()
        } else {
            authorizeIfOnline()
        }
    }

    private fun clearAccountHighlights() {
        val container = findViewById<LinearLayout>(R.id.llAccountsContainer)
        for (i in 0 until container.childCount) {
            val containing = container.getChildAt(i)
            if (containing is AccountView) {
                containing.clearBackground()
            }
        }
    }

    /**
     * Rebuilds the whole list from the store each time, binding every row with this activity as
     * its click listener.
     */
    private fun showAccounts() {
        findViewById<LinearLayout>(R.id.llAccountsContainer).removeAllViews()
        for (account in accountsStore.getAccounts()) {
            val accountView = AccountView(this)

            accountView.bind(account, this)
            findViewById<LinearLayout>(R.id.llAccountsContainer).addView(accountView)
        }
    }

    /**
     * Hands over the account name last selected on the credential by onAccountClick.
     */
    override fun onConfirm(value: String?) {
        val intent = Intent(this, YoutubeVerificationActivity::class.java)
        intent.putExtra("key_google_account",
                credential?.selectedAccountName)
        startActivity(intent)
    }

    override fun onCancel() {}

    /**
     * A granted accounts permission reopens the account picker; a denial does nothing.
     */
    override fun onPermissionsGranted(requestCode: Int, list: MutableList<String>) {
        picker.checkAccountPermission(this)
    }

    override fun onPermissionsDenied(requestCode: Int, list: MutableList<String>) {
    }

    /**
     * Routes AuthTask's callbacks back to the activity; it keeps a reference to the activity for
     * as long as the task lives.
     */
    private class AuthorizationTask(credential: GoogleAccountCredential, context: Context, authCredential: GoogleAccountCredential,
                                    private val activity: ManageYoutubeActivity) :
            AuthTask(context, authCredential) {

        /**
         * Every message id leads to the same enable-YouTube dialog; the id itself is ignored.
         */
        override fun showMessage(messageId: Int) = activity.showEnableYoutubeDialog()

        override fun startAuthIntent(intent: Intent) {
            // The result comes back as REQUEST_AUTHORIZATION_ADDITIONAL, which restarts the task.
            activity.startActivityForResult(intent, RequestCode.REQUEST_AUTHORIZATION_ADDITIONAL
                    .code)
        }

        override fun onStreamAccountReady(result: GoogleAccount) {
            // The account is stored before the share screen opens, and passed to it as a
            // serializable extra.
            activity.accountsStore.addAccount(result)

            val intent = Intent(activity, ShareStreamActivity::class.java)
            intent.putExtra("key_google_account", result)
            activity.startActivity( intent)
        }

        override fun onFailure() {
            Toast.makeText(activity, R.string.Restreaming_YoutubeConnection_UnknownError,
                    Toast.LENGTH_SHORT).show()
        }

        override fun onAuthError() {
            Toast.makeText(activity, R.string.Restreaming_YoutubeConnection_InvalidAccount,
                    Toast.LENGTH_SHORT).show()
        }

    }
}

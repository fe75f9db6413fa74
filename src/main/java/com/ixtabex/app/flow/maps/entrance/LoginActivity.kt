/*
 * Login screen built on BaseEntranceActivity: its buttons start email, Facebook or Google sign-in,
 * and an options-menu item sends a password-reset request for the entered email. onCreateLoader
 * turns each loader id and its bundle into the matching loader. onLoadFinished hides the progress
 * dialog, then routes errors and values by the loader's class. A successful login closes the
 * screen and returns RESULT_OK to a caller that started it for a result.
 */
package com.ixtabex.app.flow.maps.entrance

import android.content.Context
import android.os.Bundle
import android.support.v4.content.Loader
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import butterknife.OnClick

import com.ixtabex.app.R
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.util.ErrorMessages
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.util.extensions.AppComponent

class LoginActivity : BaseEntranceActivity() {

    /**
     * Joins the base class's loader ids and must not collide with 101 to 103.
     */
    private val forgotPasswordLoaderId = 105

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_maps_login)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_forgot_pass, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == R.id.menuForgotPass) {
                // Sets or clears the email error first. The reset request is sent only for a
                // non-empty, valid email, and no progress dialog is shown for it.
                emailInputLayout.error = validateEmail().message
                if (validateEmail().valid) {
                    val args = Bundle()
                    args.putString(nameKey, edtEmail.text.toString())
                    supportLoaderManager.restartLoader(forgotPasswordLoaderId, args, this)
                }
                // Returns true even when validation fails, so the menu event is consumed either
                // way.
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @OnClick(R.id.btnLoginGps)
    fun onLoginClick() {
        loginWithEmail()
    }

    @OnClick(R.id.loginBtnFacebook)
    fun onFacebookLogin() {
        startFacebookLogin()
    }

    @OnClick(R.id.loginBtnGoogle)
    fun onGoogleLogin() {
        startGoogleSignIn()
    }

    class EmailLoginLoader(context: Context, private val email: String, private val password: String) : BaseRemoteLoader<RemoteResult<Boolean>>(context) {

        override fun loadInBackground(): RemoteResult<Boolean> {
            return loadRemote()
        }

        fun loadRemote(): RemoteResult<Boolean> {
            return AppComponent.get(context)
                    .api()
                    .loginWithEmail(email, password)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): BaseRemoteLoader<RemoteResult<Boolean>> {
        when (id) {
            emailLoaderId -> {
                // Missing args or keys become empty strings rather than null.
                return EmailLoginLoader(this, args?.getString(nameKey) ?: "",
                        args?.getString(passwordKey) ?: "")
            }
            facebookLoaderId -> {
                return BaseEntranceActivity.FacebookLoginLoader(this, args?.getString(socialIdKey) ?: "",
                        args?.getString(accessTokenKey) ?: "")
            }

            googleLoaderId -> {
                return BaseEntranceActivity.SocialLoginLoader(this, args?.getString(socialIdKey) ?: "",
                        args?.getString(accessTokenKey) ?: "")
            }

            forgotPasswordLoaderId -> {
                return ForgotPasswordLoader(this, args?.getString(nameKey) ?: "")
            }
        }
        // Any id not listed here ends in an exception, so every new loader id must be added to
        // this when.
        throw NullPointerException()
    }

    override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {
        // Runs for every result, including the forgot-password loader, which never showed a
        // dialog; hideProgress only cancels a dialog that is showing.
        hideProgress()
        // Error and value are checked separately, so a result carrying both runs both blocks.
        if (data.error != null) {
            when (loader) {
                is LoginActivity.EmailLoginLoader -> Toast.makeText(this, ErrorMessages.localize(
                        this, data.error!!.message),
                        Toast.LENGTH_SHORT).show()
                is BaseEntranceActivity.FacebookLoginLoader -> handleLoginError(data.error!!)
                is BaseEntranceActivity.SocialLoginLoader -> handleLoginError(data.error!!)
                is ForgotPasswordLoader -> Toast.makeText(this, ErrorMessages.localize(
                        this, data.error!!.message),
                        Toast.LENGTH_SHORT).show()
                else -> Toast.makeText(this,
                        R.string.Restreaming_YoutubeConnection_UnknownError,
                        Toast.LENGTH_SHORT).show()
            }
        }
        if (data.value != null) {
            when (loader) {
                is LoginActivity.EmailLoginLoader -> finishIfSuccessful(data.value!!)
                is BaseEntranceActivity.FacebookLoginLoader -> finishOnSuccess(data.value!!)
                is BaseEntranceActivity.SocialLoginLoader -> finishOnSuccess(data.value!!)
                is LoginActivity.ForgotPasswordLoader -> {
                    Toast.makeText(this,
                            getString(R.string.GPS_Login_Forgot_Email_Success),
                            Toast.LENGTH_SHORT).show()
                    // Clears any earlier email error once the reset request succeeds.
                    emailInputLayout.error = null
                }
            }
        }
    }

    /**
     * Closes only on true; a false value leaves the screen open with no message.
     */
    private fun finishIfSuccessful(success: Boolean) {
        if (success) {
            if (callingActivity != null) {
                setResult(RESULT_OK)
            }
            finish()
        }
    }

    override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) {
    }

    /**
     * Loader for the password-reset request; it returns the server's RemoteResult unchanged to
     * onLoadFinished, where a value shows the success toast.
     */
    class ForgotPasswordLoader( context: Context, private val email: String): BaseRemoteLoader<RemoteResult<Boolean>>(context){
        override fun loadInBackground(): RemoteResult<Boolean> {
            return loadRemote()
        }

        fun loadRemote(): RemoteResult<Boolean> {
            return AppComponent.get(context)
                    .api()
                    .forgotPassword(email)
        }
    }


}

/*
 * Shared sign-in logic for entrance screens: it validates email and password fields, obtains
 * Facebook or Google credentials, and hands each credential set to a background loader through
 * supportLoaderManager.restartLoader, using the loader ids and bundle keys declared here. The
 * subclass supplies onCreateLoader and onLoadFinished. These turn the ids and keys back into
 * loaders and route results to handleLoginError, finishOnSuccess or finishWithResult. A progress
 * dialog is shown before each loader starts, and the subclass must hide it when results arrive.
 * Google and Facebook sign-in screens report back through onActivityResult, which forwards to the
 * Facebook callback manager and to the Google result handler.
 */
package com.ixtabex.app.flow.maps.entrance

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.widget.EditText
import android.widget.Toast

import butterknife.BindView

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity2
import com.ixtabex.app.flow.device.registration.DeviceRegistrar
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.livestream.facebook.FacebookPermissions
import com.ixtabex.app.flow.maps.ErrorCode
import com.ixtabex.app.flow.maps.util.ErrorMessages
import com.ixtabex.app.flow.maps.util.EmailValidator
import com.ixtabex.app.flow.maps.util.PasswordLengthValidator
import com.ixtabex.app.flow.maps.util.ValidationResult
import com.ixtabex.app.flow.maps.commonview.ClearableEditText
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.flow.maps.network.ResponseError
import com.ixtabex.app.util.extensions.AppComponent
import com.ixtabex.app.util.Logger
import com.ixtabex.app.util.extensions.ViewUtils

abstract class BaseEntranceActivity : BaseActivity2(),
        LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> {

    @BindView(R.id.emailInputLayout)
    lateinit var emailInputLayout: TextInputLayout

    @BindView(R.id.edtEmail)
    lateinit var edtEmail: ClearableEditText

    @BindView(R.id.passwordInputLayout)
    lateinit var passwordInputLayout: TextInputLayout

    @BindView(R.id.edtPassword)
    lateinit var edtPassword: EditText

    private var progressDialog: ProgressDialog? = null
    /**
     * Stays null until loginWithFacebook creates it; onActivityResult forwards results to it only
     * when set, so Facebook activity results are ignored before the login UI has been launched.
     */
    private var callbackManager: CallbackManager? = null

    /*
    After facebook token is invalidated we want to relogin, but only one time
     */
    private var facebookRetryAllowed = true

    val logger = Logger("FacebookManager")

    /**
     * Bundle keys written here and read back by the subclass's onCreateLoader; both sides must use
     * the same constants, or the loader receives empty strings.
     */
    protected val nameKey = "keyName"
    protected val passwordKey = "keyPass"
    protected val socialIdKey = "keySocialId"
    protected val accessTokenKey = "keyAccessToken"

    /**
     * Loader ids must stay distinct from each other and from any ids a subclass adds, because
     * restartLoader replaces whichever loader already holds the id.
     */
    protected val emailLoaderId = 101
    protected val facebookLoaderId = 102
    protected val googleLoaderId = 103
    /**
     * This is a request code, not a loader id; onActivityResult matches on it to recognise the
     * result of the Google sign-in screen.
     */
    private val googleSignInRequestCode = 104


    /**
     * Compared against the ApiException status code as its own branch in handleGoogleSignInResult,
     * after the named sign-in status codes.
     */
    private val cancelledStatusCode = 13

    /**
     * Facebook login related code
     */


    private val facebookCallback = object : FacebookCallback<LoginResult> {
        // Sends the Facebook user id and token to the server through the Facebook loader.
        override fun onSuccess(loginResult: LoginResult) {
            onFacebookTokenReceivedLoad(loginResult.accessToken.userId,
                    loginResult.accessToken.token)
        }

        // Cancelling the Facebook dialog leaves the screen as it is and shows no message.
        override fun onCancel() {
        }

        override fun onError(exception: FacebookException) {
            logger.d(exception.localizedMessage)
            Toast.makeText(this@BaseEntranceActivity,
                    getString(R.string.Restreaming_YoutubeConnection_UnknownError),
                    Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Check if user already logged into facebook. If not - perform login.
     */
    protected fun startFacebookLogin() {
        // Each user-started attempt gets one fresh retry in handleLoginError.
        facebookRetryAllowed = true
        // An existing token skips the Facebook login UI and goes straight to the server; if the
        // server rejects it with a bad request, handleLoginError opens the login UI once.
        if (AccessToken.getCurrentAccessToken() != null) {
            loadFacebookAccount(AccessToken.getCurrentAccessToken())
        } else {
            loginWithFacebook()
        }
    }

    protected fun startGoogleSignIn() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso =
                com.google.android.gms.auth.api.signin.GoogleSignInOptions.Builder(com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .requestEmail()
                        .build()

        val mGoogleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, gso)
        // An account already signed in for this app is reused directly; otherwise the sign-in
        // screen is launched, and its result returns through onActivityResult with
        // googleSignInRequestCode.
        val account = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this)

        if (account != null) {
            loadGoogleAccount(account)
        } else {
            startActivityForResult(mGoogleSignInClient.signInIntent, googleSignInRequestCode)
        }
    }

    private fun loadGoogleAccount(account: com.google.android.gms.auth.api.signin.GoogleSignInAccount) {
        showProgress()
        // A null id or id token becomes an empty string, so the loader still starts and the server
        // decides the outcome.
        supportLoaderManager.restartLoader(googleLoaderId, createSocialBundle(
                account.id ?: "",
                account.idToken ?: ""
        ), this)
    }

    private fun handleGoogleSignInResult(completedTask: com.google.android.gms.tasks.Task<com.google.android.gms.auth.api.signin.GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when the task failed, which sends control to the
            // status-code branches below.
            val account = completedTask.getResult(com.google.android.gms.common.api.ApiException::class.java)
            loadGoogleAccount(account)
        } catch (e: com.google.android.gms.common.api.ApiException) {
            val errorStatusCode = e.statusCode
            if (errorStatusCode == com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                Toast.makeText(this,
                        ErrorMessages.localize(this, "auth cancelled"),
                        Toast.LENGTH_SHORT).show()

            } else if (errorStatusCode == com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
                // Shows the exception text, or nothing if it is null.
                if (e.message != null) {
                    Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                }
            } else if (errorStatusCode == com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.SIGN_IN_FAILED){
                if(e.message != null){
                    // Shows the readable name of the status code rather than the exception
                    // message, though only when a message exists.
                    val errorInfo = com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.getStatusCodeString(e.statusCode)
                    Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show()
                }

            } else if (errorStatusCode == cancelledStatusCode) {
                Toast.makeText(this,
                        R.string.Error_Google_Login_Cancelled,
                        Toast.LENGTH_SHORT).show()
            } else {
                if (e.message != null) {
                    Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun loadFacebookAccount(accessToken: AccessToken) {
        showProgress()
        supportLoaderManager.restartLoader(facebookLoaderId, createSocialBundle(
                accessToken.userId,
                accessToken.token
        ), this)

    }


    private fun loginWithFacebook() {
        hideLoading()
        // A new CallbackManager is created and registered on every call, so a retry from
        // handleLoginError replaces the one that onActivityResult forwards to.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)
        LoginManager.getInstance()
                .logInWithReadPermissions(this, FacebookPermissions.allowedPermissions())
    }


    /**
     * To make sure that token is still valid, retry once if error received.
     */
    protected fun handleLoginError(error: ResponseError) {
        // Example: the first bad-request error after startFacebookLogin finds the flag true, so
        // the login UI opens and the flag becomes false. A second bad-request error finds it false
        // and only shows the error toast. Any other error code shows the toast at once.
        if (error.code == ErrorCode.CODE_BAD_REQUEST.code) {
            if (facebookRetryAllowed) {
                loginWithFacebook()
                facebookRetryAllowed = false
            } else {
                Toast.makeText(this,
                        getString(R.string.Restreaming_YoutubeConnection_UnknownError),
                        Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, getString(R.string.Restreaming_YoutubeConnection_UnknownError),
                    Toast.LENGTH_SHORT).show()
        }
    }

    protected fun loginWithEmail() {
        // When either field fails, the validation errors are shown on the input layouts and no
        // loader starts.
        if (validateInputs()) {
            showProgress()
            val args = Bundle()
            args.putString(nameKey, edtEmail.text.toString())
            args.putString(passwordKey, edtPassword.text.toString())
            supportLoaderManager.restartLoader(emailLoaderId, args, this)
        }
    }


    private fun validateInputs(): Boolean {
        // Both checks run before their results are combined, so email and password errors appear
        // together. With an empty email and an empty password, both layouts show their empty
        // messages and the method returns false. A null message clears an earlier error.
        val emailCheckResult = validateEmail()
        emailInputLayout.error = emailCheckResult.message

        val passwordCheckResult = validatePassword()
        passwordInputLayout.error = passwordCheckResult.message

        return emailCheckResult.valid && passwordCheckResult.valid
    }

    private fun validatePassword(): ValidationResult {
        //if password is empty show warnings
        return if (edtPassword.text.toString().isEmpty()) {
            ValidationResult(false, getString(R.string.Server_Error_Password_Empty))
        } else {
            val passwordValidationResult =
                    PasswordLengthValidator().validate(edtPassword.text.toString())
            //check password requirements in this case: minimum length
            ValidationResult(passwordValidationResult,
                    if (passwordValidationResult) null
                    else getString(R.string.Server_Error_Password_Short))
        }
    }

    protected fun validateEmail(): ValidationResult {
        //if email is empty show warnings
        return if (edtEmail.text.toString().isEmpty()) {
            ValidationResult(false, getString(R.string.Server_Error_Email_Empty))
        } else {
            //check email requirements in this case: valid email matcher
            val emailValidationResult =
                    EmailValidator().validate(edtEmail.text.toString())
            ValidationResult(emailValidationResult,
                    if (emailValidationResult) null
                    else getString(R.string.Server_Error_Email_Invalid))
        }
    }


    /**
     * Called from the Facebook callback; builds the same bundle that createSocialBundle would and
     * restarts the Facebook loader.
     */
    private fun onFacebookTokenReceivedLoad(socialId: String, accessToken: String) {
        showProgress()
        val bundle = Bundle()
        bundle.putString(socialIdKey, socialId)
        bundle.putString(accessTokenKey, accessToken)
        supportLoaderManager.restartLoader(facebookLoaderId, bundle,
                this)
    }

    private fun createSocialBundle(socialId: String, accessToken: String): Bundle {
        val bundle = Bundle()
        bundle.putString(socialIdKey, socialId)
        bundle.putString(accessTokenKey, accessToken)
        return bundle
    }

    /**
     * Does nothing on false; on true, the device is registered if needed before the activity
     * closes.
     */
    protected fun finishOnSuccess(success: Boolean) {
        if (success) {
            registerDeviceIfNeeded()
            finishWithResult()
        }
    }

    protected fun finishWithResult() {
        // callingActivity is non-null only when this screen was started for a result, so RESULT_OK
        // is set only for such callers.
        if (callingActivity != null) {
            setResult(RESULT_OK)
        }
        finish()
    }

    private fun registerDeviceIfNeeded() {
        // Registration runs only when registeredDevice() returns null and the registrar yields a
        // token; otherwise the step is skipped without notice.
        if (registeredDevice() == null) {
            val registrar = DeviceRegistrar(this)
            val token = registrar.deviceToken()
            if (token != null) {
                registrar.register(token, false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Facebook results go to the callback manager, which dispatches to facebookCallback; the
        // Google check is separate, so both may inspect the same result.
        if (callbackManager != null) {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
        if (requestCode == googleSignInRequestCode) {
            val task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }

    }

    private fun showProgress() {
        // A new dialog is created on each call and replaces the stored reference.
        progressDialog = ViewUtils.showProgressDialog(this, null,
                getString(R.string.General_PleaseWait))
        progressDialog?.show()
        // Cancelling the dialog destroys only the email loader; the social loaders keep running.
        progressDialog?.setOnCancelListener { dialog ->
            supportLoaderManager.destroyLoader(emailLoaderId)
        }
    }

    protected fun hideProgress() {
        // cancel() also fires the cancel listener set in showProgress, so hiding the dialog
        // destroys the email loader as well.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.cancel()
        }
    }

    override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) {
    }

    /**
     * Background loader for Facebook credentials; loadInBackground runs off the main thread and
     * returns the api's RemoteResult unchanged to onLoadFinished.
     */
    class FacebookLoginLoader(context: Context, private val socialId: String, private val accessToken: String) : BaseRemoteLoader<RemoteResult<Boolean>>(context) {

        override fun loadInBackground(): RemoteResult<Boolean> {
            return loadRemote()
        }

        fun loadRemote(): RemoteResult<Boolean> {
            return AppComponent.get(context)
                    .api()
                    .loginWithFacebook(socialId, accessToken)
        }
    }

    /**
     * Works like FacebookLoginLoader but calls loginWithSocialToken; the Google flow uses it with
     * the account id and id token.
     */
    class SocialLoginLoader(context: Context, private val socialId: String, private val accessToken: String) : BaseRemoteLoader<RemoteResult<Boolean>>(context) {

        override fun loadInBackground(): RemoteResult<Boolean> {
            return loadRemote()
        }

        fun loadRemote(): RemoteResult<Boolean> {
            return AppComponent.get(context)
                    .api()
                    .loginWithSocialToken(socialId, accessToken)
        }
    }

}

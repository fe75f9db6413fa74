/*
 * Hosts the registration screen and runs its network work through loaders: one for email
 * registration and two for email and social login. The loaders are told apart by id when created
 * and by class when finished. Button clicks start the email alert or a Facebook or Google login,
 * all handled in BaseEntranceActivity. When a load finishes, the activity hides its progress and
 * reports any error per flow. If a value came back, it sets RESULT_OK and either shows a delayed
 * completion alert or hands the result to the shared login handler.
 */
package com.ixtabex.app.flow.maps.entrance

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.Loader
import android.widget.Toast

import butterknife.OnClick

import com.ixtabex.app.R
import com.ixtabex.app.dialogs.AlertDialogInfo
import com.ixtabex.app.dialogs.RegistrationCallback
import com.ixtabex.app.dialogs.AlertDialogPresenter
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.core.ErrorMessages
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.util.di.AppComponent

class RegisterActivity: BaseEntranceActivity(), RegistrationCallback {

    override fun onCreateLoader(id: Int, args: Bundle?): BaseRemoteLoader<RemoteResult<Boolean>> {
        return when {
            id == registerLoaderId -> {
                // Missing args fall back to empty strings instead of failing. The login loaders
                // below read the user-name and login-password keys, not the registration keys.
                val email = args?.getString(getEmailParamName()) ?: ""
                val password = args?.getString(getPasswordParamName()) ?: ""
                RegistrationLoader(this, email, password)
            }
            id == emailLoaderId -> {
                val email = args?.getString(getUserNameParamName()) ?: ""
                val password = args?.getString(getLoginPasswordParamName()) ?: ""
                BaseEntranceActivity.EmailLoginLoader(this, email, password)
            }
            id == socialLoaderId -> {
                val email = args?.getString(getUserNameParamName()) ?: ""
                val password = args?.getString(getLoginPasswordParamName()) ?: ""
                BaseEntranceActivity.SocialLoginLoader(this, email, password)
            }
            else -> throw NullPointerException()
        }
    }

    override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {

        hideLoading()
        val error = data.error
        if (error != null) {
            // All three loaders yield the same RemoteResult<Boolean>, so the loader's class picks
            // the path. A registration error becomes a toast with text from ErrorMessages, and a
            // login error goes to handleLoginFailed.
            if (loader is RegistrationLoader     ) {
                Toast.makeText(this,
                       ErrorMessages.resolveErrorText(this, error.message), Toast.LENGTH_SHORT).show()
            }
            else if(loader is BaseEntranceActivity.EmailLoginLoader){
                handleLoginFailed(error)
            }
            else if(loader is BaseEntranceActivity.SocialLoginLoader){
                handleLoginFailed(error)
            }
            else {
                Toast.makeText(this, R.string.Restreaming_YoutubeConnection_UnknownError, Toast.LENGTH_SHORT).show()
            }
        }
        // Error and value are checked separately with no early return, so a result carrying both
        // runs both branches.
        val result = data.value
        if (result != null) {

            // This is set for any non-null value, including false.
            setResult(RESULT_OK);

            if (loader is RegistrationLoader            ) {
                showCompletionAlert(result)
            }
            else if(loader is BaseEntranceActivity.EmailLoginLoader){
                handleLoginComplete(result)
            }
            else if(loader is BaseEntranceActivity.SocialLoginLoader){
                handleLoginComplete(result)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentLayout(R.layout.activity_maps_register)
    }

    @OnClick(R.id.btnSubmitRegister)
    fun onRegisterClick(){
        showEmailAlert()
    }

    @OnClick(R.id.btnFacebookLogin)
    fun onFacebookLogin(){
        loginWithFacebook()
    }

    @OnClick(R.id.btnGoogleLogin)
    fun onGoogleLogin(){
        loginWithGoogle()
    }

    override fun onDismissed() {
       finishEntrance()
    }

    class RegistrationLoader(context: Context, private val email: String, private val password: String)
        : BaseRemoteLoader<RemoteResult<Boolean>>(context) {

        /**
         * Returns the RemoteResult from register(), which onLoadFinished then receives as data.
         */
        override fun loadInBackground(): Any {
            return register()
        }

        fun register(): RemoteResult<Boolean> {
            return AppComponent.from(context).accountApi().register(email, password)
        }
    }

    private fun showCompletionAlert(result: Boolean) {

        // A false registration result has already set RESULT_OK above, but it shows no alert.
        if(!result) {
            return
        }
        // The Handler uses the calling thread's looper, and after 100 ms it shows the completion
        // dialog through the support fragment manager.
        Handler().postDelayed({
            val alertInfo = AlertDialogInfo(
                    getString(R.string.GPS_Registration_Completion_Alert_Title),
                    getString(R.string.GPS_Registration_Completion_Alert_Message),
                    getString(R.string.General_Alert_Ok) )

            val dialog = AlertDialogPresenter.newInstance(alertInfo)
            dialog.show(supportFragmentManager, "")
        }, 100)

    }
}

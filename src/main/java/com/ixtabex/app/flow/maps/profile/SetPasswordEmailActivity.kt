/*
 * Collects a new email and password with a confirmation field, checks them locally when the save
 * menu item is tapped, and sends them to the server with a loader. validateInputs runs all three
 * checks on every tap, so each field shows its own error, and submit runs only when all three
 * pass. submit packs both strings into a Bundle and restarts the loader. CredentialsLoader calls
 * updateCredentials in the background, and handleResult shows any error toast and closes the
 * screen with RESULT_OK only when the server returns true.
 */
package com.ixtabex.app.flow.maps.profile

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity3
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.common.EmailValidator
import com.ixtabex.app.flow.maps.common.ErrorMessages
import com.ixtabex.app.flow.maps.common.PasswordLengthValidator
import com.ixtabex.app.flow.maps.common.PasswordMatchValidator
import com.ixtabex.app.flow.maps.common.ValidationResult
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.util.common.AppComponent
import kotlinx.android.synthetic.main.activity_maps_profile_set_email_pass.*

class SetPasswordEmailActivity : BaseActivity3(), LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> {
    override fun getLoaderId() = 101

    private val emailKey = "keyEmail"
    private val passwordKey = "keyPassword"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_maps_profile_set_email_pass)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == R.id.menuSave) {
            if (validateInputs()) {
                submit()
            }
            // The save item is consumed even when validation fails, so the tap is not passed on to
            // the superclass.
            true
        } else super.onOptionsItemSelected(item)
    }

    private fun submit() {
        val args = Bundle()
        args.putString(emailKey, edtEmail.text.toString())
        args.putString(passwordKey, edtPassword.text.toString())

        // Restarting the loader makes each tap send the current field values instead of reusing an
        // earlier result.
        supportLoaderManager.restartLoader(getLoaderId(), args, this)
        showLoading()
    }

    private fun validateInputs(): Boolean {
        val emailValidation = validateEmail()
        emailInputLayout.error = emailValidation.errorMessage

        val passValidation = validatePassword()
        passwordInputLayout.error = passValidation.errorMessage

        // The match check runs on every tap, even when the password is empty or too short.
        val passMatchValidation = validatePasswordMatch()
        if (!passMatchValidation.isValid) {
            // A mismatch overwrites the length error, because the field shows only one message.
            // For example, a short password that also differs from its copy shows the mismatch
            // text.
            passwordInputLayout.error = passMatchValidation.errorMessage
            verifyPasswordInputLayout.error = passMatchValidation.errorMessage
        } else {
            // The password field's error was already set above, so only the verify field needs
            // clearing here.
            verifyPasswordInputLayout.error = null
        }

        // The three checks run before this line, so every invalid field is marked at once, not
        // just the first.
        return emailValidation.isValid && passValidation.isValid && passMatchValidation.isValid
    }

    private fun validateEmail(): ValidationResult {
        // An empty field gets its own message and skips the format check.
        return if (edtEmail.text.toString().isEmpty()) {
            ValidationResult(false, getString(R.string.Server_Error_Email_Empty))
        } else {
            val valid = EmailValidator().isValid(edtEmail.text.toString())
            val error = if (valid) null else getString(R.string.Server_Error_Email_Invalid)
            ValidationResult(valid, error)
        }
    }

    private fun validatePassword(): ValidationResult {
        return if (edtPassword.text.toString().isEmpty()) {
            ValidationResult(false, getString(R.string.Server_Error_Password_Empty))
        } else {
            val valid = PasswordLengthValidator().isValid(edtPassword.text.toString())
            val error = if (valid) null else getString(R.string.Server_Error_Password_Short)
            ValidationResult(valid, error)
        }
    }

    private fun validatePasswordMatch(): ValidationResult {
        // Compares the raw text of both fields whether or not the password passed the length
        // check.
        val valid = PasswordMatchValidator().isValid(edtPassword.text.toString(), edtVerify.text.toString())
        val error = if (valid) null else getString(R.string.Server_Error_Password_Not_Same)
        return ValidationResult(valid, error)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<Boolean>> {
        // Missing keys become empty strings, so the loader is always built with non-null values.
        val email = args?.getString(emailKey) ?: ""
        val password = args?.getString(passwordKey) ?: ""
        @Suppress("UNCHECKED_CAST")
        return CredentialsLoader(this, email, password) as Loader<RemoteResult<Boolean>>
    }

    // The class is nested, not inner, so it holds no implicit reference to the activity. The
    // credentials are fixed when the loader is created.
    class CredentialsLoader(context: Context, private val email: String, private val password: String) : BaseRemoteLoader<RemoteResult<Boolean>>(context) {

        override fun loadInBackground(): RemoteResult<Boolean> = updateCredentials()

        fun updateCredentials(): RemoteResult<Boolean> {
            return AppComponent.from(context).userApi().updateCredentials(email, password)
        }
    }

    override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) = handleResult(loader, data)

    fun handleResult(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {
        hideLoading()
        data.error?.let { error ->
            Toast.makeText(this, ErrorMessages.localize(this, error.message), Toast.LENGTH_SHORT).show()
        }
        // A null value or false counts as failure and leaves the screen open for another try.
        val success = (data.value == true)
        if (success) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) {
    }
}

/*
 * A password-change screen: tapping Save checks the old, new and confirmation fields and shows an
 * error under each field that fails. If every check passes, the two passwords go into a Bundle and
 * a loader is restarted with it. The loader sends them to the profile service. When the load
 * finishes, the progress indicator is hidden and any error is shown as a toast. The screen closes
 * with RESULT_OK only when the service returns true.
 */
package com.ixtabex.app.flow.maps.profile

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.Toast

import com.ixtabex.app.AppIds.ViewIds
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity3
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.common.ErrorMessages
import com.ixtabex.app.flow.maps.common.PasswordLengthValidator
import com.ixtabex.app.flow.maps.common.PasswordMatchValidator
import com.ixtabex.app.flow.maps.common.ValidationResult
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.util.injection.AppComponent

class ChangePasswordActivity : BaseActivity3(), LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> {

    /**
     * restartLoader uses this id, so each Save tap starts a fresh load with the current field
     * values instead of reusing an earlier result.
     */
    override val loaderId: Int = 101

    /**
     * Bundle keys written by savePassword and read back by onCreateLoader; both sides must use the
     * same key or the loader receives an empty password.
     */
    private val oldPasswordKey = "keyOldPassword"

    private val newPasswordKey = "keyNewPassword"

    override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {
        handleLoadResult(loader, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_maps_profile_change_pass)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_save, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when {
            // Only the Save item is handled here. It returns true even when validation fails, so
            // the tap is consumed and nothing further is sent.
            item != null && item.itemId == R.id.menuSave -> {

                if (validateInputs()) {
                    savePassword()
                }

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun savePassword() {
        val bundle = Bundle().apply {
            putString(oldPasswordKey, findViewById<EditText>(ViewIds.edtOldPassword).text.toString())
            putString(newPasswordKey, findViewById<EditText>(ViewIds.edtNewPassword).text.toString())
        }

        // The loader is started before the progress indicator is shown; handleLoadResult is what
        // hides it again.
        supportLoaderManager.restartLoader(loaderId, bundle, this)

        showProgress()
    }

    private fun validateInputs(): Boolean {

        // All three checks run every time, not just until the first failure, so every bad field
        // gets its message at once. A valid result carries a null message, which clears that
        // field's earlier error.
        val oldPasswordValidationResult = validateOldPassword()
        findViewById<TextInputLayout>(ViewIds.oldPasswordInputLayout).error = oldPasswordValidationResult.message

        val newPasswordValidationResult = validateNewPassword()
        findViewById<TextInputLayout>(ViewIds.newPasswordInputLayout).error = newPasswordValidationResult.message


        val passwordMatchValidationResult = validatePasswordMatch()

        // On a mismatch, this message overwrites any empty or too-short message that was just set
        // on the new-password layout. Both the new and verify fields then show the mismatch text.
        if (!passwordMatchValidationResult.isValid) {
            findViewById<TextInputLayout>(ViewIds.newPasswordInputLayout).error = passwordMatchValidationResult.message
            findViewById<TextInputLayout>(ViewIds.verifyPasswordInputLayout).error = passwordMatchValidationResult.message
        } else {
            findViewById<TextInputLayout>(ViewIds.verifyPasswordInputLayout).error = null
        }

        return oldPasswordValidationResult.isValid && newPasswordValidationResult.isValid && passwordMatchValidationResult.isValid
    }

    private fun validateOldPassword(): ValidationResult {

        // An empty field gets its own message; only non-empty text reaches the length validator.
        return if (findViewById<EditText>(ViewIds.edtOldPassword).text.toString().isEmpty()) {

            ValidationResult(false, getString(R.string.Server_Error_Old_Password_Empty))

        } else {

            val isValid = PasswordLengthValidator().validate(findViewById<EditText>(ViewIds.edtOldPassword).text.toString())

            val errorMessage = if (isValid) null else getString(R.string.Server_Error_Password_Short)
            ValidationResult(isValid, errorMessage)
        }
    }

    private fun validateNewPassword(): ValidationResult {

        return if (findViewById<EditText>(ViewIds.edtNewPassword).text.toString().isEmpty()) {

            ValidationResult(false, getString(R.string.Server_Error_New_Password_Empty))

        } else {

            val isValid = PasswordLengthValidator().validate(findViewById<EditText>(ViewIds.edtNewPassword).text.toString())

            val errorMessage = if (isValid) null else getString(R.string.Server_Error_Password_Short)
            ValidationResult(isValid, errorMessage)
        }
    }

    private fun validatePasswordMatch(): ValidationResult {

        return PasswordMatchValidator().run {
            val isValid = validate(findViewById<EditText>(ViewIds.edtNewPassword).text.toString(), findViewById<EditText>(ViewIds.edtVerifyPassword).text.toString())
            val errorMessage = if (isValid) null else getString(R.string.Server_Error_Password_Not_Same)
            ValidationResult(isValid, errorMessage)
        }
    }

    /**
     * Holds both passwords as fields and returns the profile service's RemoteResult from
     * loadInBackground; that result is delivered to onLoadFinished.
     */
    class PasswordChangeLoader(context: Context, private val oldPassword: String, private val newPassword: String) : BaseRemoteLoader<RemoteResult<Boolean>>(context) {
        override fun loadInBackground(): RemoteResult<Boolean> {
            return requestPasswordChange()
        }

        fun requestPasswordChange(): RemoteResult<Boolean> {
            return AppComponent.get(context).profileService().changePassword(oldPassword, newPassword)
        }
    }

    //region Load callbacks

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<Boolean>> {

        // If no Bundle arrives, both passwords fall back to empty strings rather than null.
        val oldPassword = args?.getString(oldPasswordKey) ?: ""
        val newPassword = args?.getString(newPasswordKey) ?: ""

        return PasswordChangeLoader(this@ChangePasswordActivity, oldPassword, newPassword)
    }

    fun handleLoadResult(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {

        // The progress indicator is hidden for every result, whether it succeeded or failed.
        hideProgress()

        val error = data.error
        // The error and the value are checked independently, so a result carrying both would show
        // a toast and still close the screen.
        if (error != null) {
            Toast.makeText(this, ErrorMessages.localize(this, error.message), Toast.LENGTH_SHORT).show()
        }

        val result = data.value
        // Comparing with true handles the nullable Boolean: false or null leaves the screen open
        // so the user can retry.
        if (result == true) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
    //endregion

    override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) {
    }
}

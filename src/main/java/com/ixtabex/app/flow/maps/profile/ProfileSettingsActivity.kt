/*
 * Lets the signed-in user view and edit a profile: name, email, avatar photo and linked social
 * accounts. loadUserProfile maps the current user through ProfileMapper into ProfileSettingsProps,
 * and populateProfile fills the views and wires their click handlers. A photo taken with the
 * camera or picked from the gallery is held in the shared photoSource, which is saved and restored
 * across recreation. Save validates the name, bundles name, email and any image file, and runs
 * ProfileSaveLoader. handleLoadResult then hides the progress dialog, clears photoSource, and
 * shows an error or reloads the profile.
 */
package com.ixtabex.app.flow.maps.profile

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.design.widget.TextInputLayout
import android.support.v4.app.LoaderManager
import android.support.v4.content.FileProvider
import android.support.v4.content.Loader
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.Profile
import com.ixtabex.app.R
import com.ixtabex.app.dialog.AlertDialogInfo
import com.ixtabex.app.dialog.PhotoActionListener
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.validation.ErrorMessages
import com.ixtabex.app.flow.maps.validation.NameValidator
import com.ixtabex.app.flow.maps.validation.ValidationResult
import com.ixtabex.app.flow.maps.commonview.ClearableEditText
import com.ixtabex.app.flow.maps.commonview.DialogFactory
import com.ixtabex.app.flow.maps.commonview.ViewIconedTextLabel
import com.ixtabex.app.flow.maps.commonview.ViewLocationVisibilitySetting
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.util.DistanceFormatter
import com.ixtabex.app.util.Logger
import com.ixtabex.app.util.common.AppComponent
import com.ixtabex.app.util.common.ViewUtils
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Acts as its own loader callback for the save, as the photo-source dialog listener, and as the
 * EasyPermissions callback receiver for the camera permission.
 */
class ProfileSettingsActivity : BaseActivity(),
    LoaderManager.LoaderCallbacks<RemoteResult<Boolean>>,
    PhotoActionListener, EasyPermissions.PermissionCallbacks {

    companion object {
        /**
         * Used by both restartLoader and destroyLoader, so cancelling the progress dialog stops
         * the same save that was started.
         */
        private val loaderId = 101
        private const val cameraRequestCode = 102
        private const val galleryRequestCode = 103
        private const val imageMimeType = "image/*"

        private const val keyUserName = "keyUserName"
        private const val keyImageFile = "keyImageFile"
        private const val keyUserEmail = "keyUserEmail"
        /**
         * These two keys persist the camera file path and the chosen image uri, so a pending photo
         * survives activity recreation.
         */
        private const val keySavedImagePath = "savedImagePath"
        private const val keySavedImageUri = "savedImageUri"
        /**
         * Passed to the set-email and change-password screens; a RESULT_OK return under this code
         * reloads the profile.
         */
        private const val reloadRequestCode = 101
    }

    /**
     * View state built by ProfileMapper. A null userMail leaves the email field and its error
     * untouched, and isConfirmed is only read when userMail is present.
     */
    data class ProfileSettingsProps(
        val userName: String,
        val userMail: String?,
        val isUserHaveEmail: Boolean,
        val userAvatar: String?,
        val isConfirmed: Boolean
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_maps_profile_settings)

        /**
         * On recreation the path is restored first and the uri only if one was saved. On a fresh
         * start the source is reset so an old unsaved photo is not shown.
         */
        if (savedInstanceState != null) {
            AppComponent.get(this).photoSource().restorePath(savedInstanceState.getString(keySavedImagePath))
            savedInstanceState.getString(keySavedImageUri)?.let {
                AppComponent.get(this).photoSource().restoreUri(Uri.parse(it))
            }
        } else {
            AppComponent.get(this).photoSource().reset()
        }

        /**
         * The profile is loaded first so its server avatar is requested first; the locally chosen
         * uri is then loaded into the same ImageView, so an unsaved pick still shows after
         * rotation.
         */
        loadUserProfile()
        showProfileImage(AppComponent.get(this).photoSource().currentUri())
    }

    override fun onDestroy() {
        // dismiss, not cancel: the cancel listener would also drop a save still running
        progressDialog?.dismiss()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.let {
            it.putString(keySavedImagePath, AppComponent.get(this).photoSource().currentPath())
            it.putString(keySavedImageUri, AppComponent.get(this).photoSource().currentUri()?.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Posted for every result, including cancelled ones and any request code.
        Handler().postDelayed({ requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE }, 400)

        // Kept as a separate check rather than an else branch, so the photo handling below still
        // runs for its own request codes.
        if (requestCode == reloadRequestCode && resultCode == Activity.RESULT_OK) {
            loadUserProfile()
        }
        if (resultCode == Activity.RESULT_OK) {
            // The camera wrote into the file created in openCamera, so the uri is rebuilt from the
            // stored path rather than read from data.
            if (requestCode == cameraRequestCode) {
                AppComponent.get(this).photoSource().restoreUri(
                    Uri.fromFile(File(AppComponent.get(this).photoSource().currentPath())))
                showProfileImage(AppComponent.get(this).photoSource().currentUri())
            } else if (requestCode == galleryRequestCode && data != null) {
                try {
                    val resultUri = data.data
                    val stream = contentResolver.openInputStream(resultUri)
                    // Accept only images smaller than 10 MB
                    if (stream.use { (it as FileInputStream).channel.size() } / 1024f / 1024f < 10) {
                        AppComponent.get(this).photoSource().restoreUri(data.data)
                        showProfileImage(resultUri)
                    } else {
                        val message = getString(R.string.GPS_Profile_Settings_Too_big)
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                    }
                } catch (ignored: Exception) {
                    val message = getString(R.string.GPS_Profile_Error_Wrong_Image_Source)
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

    private val keyEdtUserNameView = R.id.edtUserName
    private val keyEdtEmailView = R.id.edtEmail
    private val keyEmailLayoutView = R.id.emailInputLayout
    private val keyNameLayoutView = R.id.nameInputLayout
    private val keyUserPhotoLetterView = R.id.userPhotoLetter
    private val keyLogoutView = R.id.logoutUser
    private val keyUserPhotoView = R.id.ivUserPhoto
    private val keyChangePasswordView = R.id.changePassword
    private val keyPhotoButtonView = R.id.tvSetProfilePhoto
    private val keyEmailStateView = R.id.containerEmailState
    private val keySetEmailView = R.id.setEmailPassword

    /**
     * Runs on every profile load. Each setOnClickListener call replaces the previous listener, so
     * repeated loads do not stack handlers.
     */
    private fun populateProfile(props: ProfileSettingsProps) {

        val edtUserName = findViewById<ClearableEditText>(keyEdtUserNameView)
        edtUserName.setText(props.userName)
        DistanceFormatter.moveCursorToEnd(edtUserName)

        if (props.userMail != null) {
            val edtEmail = findViewById<ClearableEditText>(keyEdtEmailView)
            edtEmail.setText(props.userMail)
            DistanceFormatter.moveCursorToEnd(edtEmail)
            val emailInputLayout = findViewById<TextInputLayout>(keyEmailLayoutView)
            emailInputLayout.error =
                if (props.isConfirmed) null else getString(R.string.GPS_Profile_Settings_Pending_Confirmation)
        }

        // The guard keeps props.userName[0] from throwing on an empty name.
        if (props.userName.isNotEmpty()) {
            val userPhotoLetter = findViewById<TextView>(keyUserPhotoLetterView)
            userPhotoLetter.text = props.userName[0].toString()
        }

        val logoutUser = findViewById<TextView>(keyLogoutView)
        logoutUser.setOnClickListener {

            // The button is disabled first so a second tap cannot start another logout before
            // finish takes effect.
            findViewById<TextView>(keyLogoutView).isEnabled = false
            AppComponent.get(this).logout()

            setResult(Activity.RESULT_OK)
            finish()
        }

        // The server avatar is shown only when present; showProfileImage also refreshes the photo
        // button label.
        props.userAvatar?.let { showProfileImage(Uri.parse(it)) }

        val tvPhoto = findViewById<TextView>(keyPhotoButtonView)
        setupPhotoButton(tvPhoto)

        val emailState = findViewById<LinearLayout>(keyEmailStateView)
        // The email-state block and the set-email option are shown in opposite cases, so exactly
        // one of them is visible.
        emailState.visibility = if (props.isUserHaveEmail) View.VISIBLE else View.GONE

        val setEmail = findViewById<ViewLocationVisibilitySetting>(keySetEmailView)
        setEmail.visibility = if (props.isUserHaveEmail) View.GONE else View.VISIBLE
        findViewById<ViewLocationVisibilitySetting>(keySetEmailView).setOnClickListener {
            val setEmailIntent = Intent(this, SetPasswordEmailActivity::class.java)
            startActivityForResult(setEmailIntent, reloadRequestCode)
        }

        findViewById<ViewLocationVisibilitySetting>(keyChangePasswordView).setOnClickListener {
            val changePasswordIntent = Intent(this, ChangePasswordActivity::class.java)
            startActivityForResult(changePasswordIntent, reloadRequestCode)
        }

        refreshSocialSection()
    }

    /**
     * The social container is visible when at least one provider check returns true.
     */
    private fun refreshSocialSection() {
        val hasFacebook = bindFacebookProfile()
        val hasGoogle = isGoogleLinked()
        ViewUtils.setVisible(findViewById<LinearLayout>(R.id.socialContainer), hasFacebook || hasGoogle)
    }

    /**
     * Reads the Facebook SDK's current profile, which is null when no Facebook login is present.
     * In that case the label is left as it is and false is returned.
     */
    private fun bindFacebookProfile(): Boolean {
        val facebookProfile = Profile.getCurrentProfile()
        if (facebookProfile != null) {
            findViewById<ViewIconedTextLabel>(R.id.socialFacebook)
                .setImage(R.drawable.logo_facebook)
            findViewById<ViewIconedTextLabel>(R.id.socialFacebook)
                .setTitle(facebookProfile.firstName)
            findViewById<ViewIconedTextLabel>(R.id.socialFacebook)
                .setSubtitle(facebookProfile.id)
            return true
        } else {
            return false
        }
    }

    private fun isGoogleLinked(): Boolean {
        return false
    }

    /**
     * Looked up again on every access rather than cached.
     */
    private val ivUserPhotoView: ImageView get() = findViewById(keyUserPhotoView)

    /**
     * A null uri does nothing, and the label is not updated either.
     */
    private fun showProfileImage(uri: Uri?) {
        if (uri != null) {
            val options = RequestOptions()
                .g()
            Glide.with(this).load(uri)
                .apply(options)
                .into(ivUserPhotoView)

            val tvPhoto = findViewById<TextView>(keyPhotoButtonView)
            updatePhotoLabel(tvPhoto)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The save item is always consumed and returns true, even when validation fails; the error is
     * then shown on the name field.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == R.id.menuSave) {
            if (validateForm()) {
                saveProfile(
                    findViewById<ClearableEditText>(keyEdtUserNameView).text.toString(),
                    findViewById<ClearableEditText>(keyEdtEmailView).text.toString())
            }

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the name is validated here; the email text is sent as typed.
     */
    private fun validateForm(): Boolean {
        val validationResult = checkUserName()
        // Setting a null message clears an error left by an earlier failed attempt.
        findViewById<TextInputLayout>(keyNameLayoutView).error = validationResult.message
        return validationResult.isValid
    }

    private fun checkUserName(): ValidationResult {
        val name = NameValidator()
        val isValid = name.validate(findViewById<ClearableEditText>(keyEdtUserNameView).text.toString())
        val message: String? = if (isValid) null else getString(R.string.Server_Error_Name_Invalid)
        return ValidationResult(isValid, message)
    }

    /**
     * With no current user, the views keep whatever they already show.
     */
    private fun loadUserProfile() {
        val currentUser = AppComponent.get(this).currentUser()
        if (currentUser == null) return

        val props = ProfileMapper.map(currentUser)
        populateProfile(props)
    }

    /**
     * From the menu path the email is always a string, possibly empty, so it is always added to
     * the bundle.
     */
    private fun saveProfile(userName: String, email: String?) {
        val bundle = Bundle()
        bundle.putString(keyUserName, userName)

        // A null result leaves the image key out, and onCreateLoader then passes a null File to
        // the loader.
        val imageFile = AppComponent.get(this).photoSource().imageFileToUpload(this)
        if (email != null) {
            bundle.putString(keyUserEmail, email)
        }

        if (imageFile != null) {
            bundle.putSerializable(keyImageFile, imageFile)
        }

        // restartLoader discards any earlier save loader under the same id and starts a new one
        // with these arguments.
        supportLoaderManager.restartLoader(loaderId, bundle, this)
        showProgress()
    }

    /**
     * A missing name argument becomes an empty string; email and file stay nullable.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<Boolean>> {
        return ProfileSaveLoader(
            this,
            args?.getString(keyUserName) ?: "",
            args?.getSerializable(keyImageFile) as File?,
            args?.getString(keyUserEmail))
    }

    override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {
        handleLoadResult(loader, data)
    }

    /**
     * photoSource is reset whatever the outcome, so a picked photo is dropped after both success
     * and failure. The error and value are checked independently.
     */
    fun handleLoadResult(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {
        hideProgress()
        AppComponent.get(this).photoSource().reset()

        data.error?.let {
            val message = ErrorMessages.formatMessage(this, it.message)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }

        data.value?.let {

            // Only a true value triggers a reload; false leaves the form as the user typed it.
            if (it) {
                loadUserProfile()
            }
        }
    }

    override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) {
    }

    override fun onCameraRequested() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            openCamera()
        } else {
            // 1006 is the request code that b checks before opening the camera.
            EasyPermissions.requestPermissions(this, getString(R.string.GPS_CameraPermission_UserPhoto),
                1006, Manifest.permission.CAMERA)
        }

    }

    /**
     * When called with request code 1006, it opens the camera.
     */
    override fun b(requestCode: Int, list: MutableList<String>) {
        if (requestCode == 1006) {
            openCamera()
        }
    }

    override fun a(requestCode: Int, list: MutableList<String>) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwards the grant results to EasyPermissions, which reports them back to this
        // activity's permission callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Nothing is started if no app handles the capture intent, or if creating the image file fails
     * (the failure is only logged).
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = AppComponent.get(this).photoSource().createImageFile(this as Context)
            } catch (ex: IOException) {
                Logger.error(ex.localizedMessage)
            }

            if (photoFile != null) {
                // FileProvider requires this authority to match a provider declared for the app;
                // the content uri lets the camera app write into the private file.
                val photoURI = FileProvider.getUriForFile(this, "com.ixtabex.app.provider", photoFile)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult(intent, cameraRequestCode)
            }
        }
    }

    /**
     * The chooser offers ACTION_GET_CONTENT targets for images, plus the media-store pick intent
     * added as an extra initial option.
     */
    override fun onGalleryRequested() {
        val getIntent = Intent(Intent.ACTION_GET_CONTENT)
        getIntent.type = imageMimeType

        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.type = imageMimeType

        val chooserIntent =
            Intent.createChooser(getIntent, getString(R.string.GPS_Profile_Chooser_Prompt))
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(pickIntent))

        startActivityForResult(chooserIntent, galleryRequestCode)

    }

    /**
     * The dialog is built with the current photo label text and shown with an empty fragment tag.
     */
    private fun showPhotoSourceDialog() {
        val params = AlertDialogInfo(getPhotoLabelText())
        val dialog = DialogFactory.create(params)
        dialog.show(supportFragmentManager, "")
    }

    private fun setupPhotoButton(button: TextView) {
        button.setOnClickListener {
            showPhotoSourceDialog()
        }

        button.text = getPhotoLabelText()
    }

    private fun updatePhotoLabel(button: TextView) {
        button.text = getPhotoLabelText()
    }

    /**
     * Reads "update" when the user already has a server avatar or a locally chosen uri exists, and
     * "set" otherwise.
     */
    private fun getPhotoLabelText(): String {
        val user = AppComponent.get(this).currentUser()

        return if (user?.avatar != null || AppComponent.get(this).photoSource().currentUri() != null)
            getString(R.string.GPS_Profile_Condition_UpdatePhoto)
        else
            getString(R.string.GPS_Profile_Condition_SetProfile)
    }

    /**
     * Non-null only after showProgress; it stays assigned after being hidden.
     */
    private var progressDialog: ProgressDialog? = null

    private fun showProgress() {
        progressDialog =
            ViewUtils.showProgressDialog(this, null, getString(R.string.General_PleaseWait))
        progressDialog?.show()
        // Cancelling the dialog destroys the save loader, so its result is never delivered;
        // onDestroy dismisses instead of cancelling for this reason.
        progressDialog?.setOnCancelListener {
            supportLoaderManager.destroyLoader(loaderId)
        }
    }

    private fun hideProgress() {
        // cancel also runs the listener set in showProgress, which destroys the save loader.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.cancel()
        }
    }

    /**
     * Carries the save arguments captured at creation and runs the update on the loader's
     * background thread through loadInBackground.
     */
    class ProfileSaveLoader(context: Context,
                            private val newName: String,
                            private val avatarFile: File?,
                            private val email: String?) : BaseRemoteLoader<RemoteResult<Boolean>>(context) {
        override fun loadInBackground(): RemoteResult<Boolean> = executeUpdate()

        /**
         * Makes a blocking repository call and returns its RemoteResult unchanged.
         */
        fun executeUpdate(): RemoteResult<Boolean> {
            return AppComponent
                    .get(context)
                    .profileRepository()
                    .updateProfile(newName, avatarFile, email)
        }
    }
}

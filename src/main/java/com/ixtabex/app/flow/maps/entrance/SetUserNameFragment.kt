/*
 * Collects a user name and an optional profile photo, then sends both to a remote update through a
 * loader. The Done menu item validates the name, packs the name and any selected image file into a
 * Bundle, restarts the loader and shows a progress dialog. The loader result hides the dialog,
 * shows any error, and on success swaps in MapsMainFragment. Photos come from the camera, after a
 * CAMERA permission check, or from a gallery chooser; both paths store the chosen Uri in the image
 * holder from AppComponent.maps, which also decides the photo button label. Each keystroke in the
 * name field updates the initial letter shown in the photo placeholder.
 */
package com.ixtabex.app.flow.maps.entrance

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.MediaStore
import android.support.design.widget.TextInputLayout
import android.support.v4.app.LoaderManager
import android.support.v4.content.FileProvider
import android.support.v4.content.Loader
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.OnClick

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixtabex.app.R
import com.ixtabex.app.ui.AlertDialogInfo
import com.ixtabex.app.ui.PhotoPickerListener
import com.ixtabex.app.base.BaseFragment
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.updateUser
import com.ixtabex.app.flow.maps.common.ErrorMessages
import com.ixtabex.app.flow.maps.common.NameValidator
import com.ixtabex.app.flow.maps.common.ValidationResult
import com.ixtabex.app.flow.maps.commonview.ClearableEditText
import com.ixtabex.app.flow.maps.commonview.ImageSourceDialog
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.Logger
import com.ixtabex.app.util.common.AppComponent
import com.ixtabex.app.util.common.ViewUtils

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import pub.devrel.easypermissions.EasyPermissions

/**
 * Serves as its own loader callback, photo picker listener and permission callback, so all three
 * flows report back into this fragment.
 */
class SetUserNameFragment : BaseFragment(), LoaderManager.LoaderCallbacks<RemoteResult<Boolean>>, PhotoPickerListener, EasyPermissions.PermissionCallbacks {

    override fun getLayoutId(): Int {
        return R.layout.fragment_maps_set_name
    }

    override fun getAnalyticsScreen(): String {
        return "Maps"
    }


    /**
     * Kept in a field so hideProgressDialog and onDestroyView can close it after
     * showProgressDialog creates it.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * The loader id and the two request codes are distinct, so onActivityResult can tell camera
     * results from gallery results.
     */
    private val loaderId = 101
    private val requestImageCapture = 102
    private val requestPickImage = 103
    private val imageMimeType = "image/*"
    /**
     * Bundle keys written in onOptionsItemSelected and read back in onCreateLoader; both sides
     * must use the same keys.
     */
    private val userNameKey = "keyUserName"
    private val imageFileKey = "keyImageFile"
    /**
     * Only onTextChanged acts; the other two callbacks are required by TextWatcher and do nothing.
     */
    private val nameWatcher = object: TextWatcher {
        override fun afterTextChanged(et: Editable?) {
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            text?.let { updatePhotoLetter(it) }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this flag onCreateOptionsMenu is not called and the Done item never appears.
        setHasOptionsMenu(true)
        HostActivity.HostNavigator.bind(this, navigator())
        val activity = activity as AppCompatActivity
        val supportActionBar = activity.supportActionBar
        supportActionBar?.setTitle(getString(R.string.GPS_Profile_Condition_Title))

        val nameInput = view.findViewById<ClearableEditText>(R.id.edtUserName)
        nameInput.addTextChangedListener(nameWatcher)

        val setPhotoBtn = view.findViewById<TextView>(R.id.tvSetProfilePhoto)
        // The starting label depends on whether the user already has an avatar or an image is
        // already held, as decided in getPhotoButtonText.
        setPhotoBtn.text = getPhotoButtonText()

    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_done, menu)
    }

    override fun onDestroyView() {
        // Closes the dialog before the view goes away, so it does not outlive the fragment's
        // window.
        progressDialog?.dismiss()
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Done is reported as handled (true) even when validation fails, so the click is not
        // passed on to other handlers.
        return if (item?.itemId != null && item.itemId == R.id.menuDone) {
            val context = context
            if (validateInput() && context != null) {
                val args = Bundle()
                val nameInput = view?.findViewById<ClearableEditText>(R.id.edtUserName)
                // The view is non-null here because validateInput has just read it with view!!.
                args.putString(userNameKey, nameInput!!.text.toString())
                val imageHolder = AppComponent.maps(context).imageHolder()
                val imageFile = imageHolder.getSelectedImageFile(activity as AppCompatActivity)
                // The file is optional; when the key is absent, onCreateLoader reads back null.
                imageFile?.let { args.putSerializable(imageFileKey, imageFile) }
                // restartLoader discards any earlier loader with this id, so pressing Done again
                // starts a fresh request with the new name and file.
                loaderManager.restartLoader(loaderId, args, this)
                showProgressDialog()
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun validateInput(): Boolean {
        val result = buildValidationResult()
        val nameInputLayout = view!!.findViewById<TextInputLayout>(R.id.nameInputLayout)
        // A null message clears an error left over from an earlier failed attempt.
        nameInputLayout.error = result.errorMessage
        return result.valid
    }

    private fun buildValidationResult(): ValidationResult {
        val validator = NameValidator()
        val nameInput = view!!.findViewById<ClearableEditText>(R.id.edtUserName)
        val name = nameInput.text.toString()
        val isValid = validator.isValid(name)
        // For example, a name the validator rejects gets the invalid-name string, and an accepted
        // name gets null.
        val errorMessage = when (isValid) {
            false -> getString(R.string.Server_Error_Name_Invalid)
            true -> null
        }
        return ValidationResult(isValid, errorMessage)
    }

    @OnClick(R.id.tvSetProfilePhoto)
    fun onSetPhotoClick() {
        val alertDialogInfo = AlertDialogInfo(title = getPhotoButtonText())
        ImageSourceDialog.create(alertDialogInfo).show(childFragmentManager, "")
    }

    private fun updatePhotoLetter(text: CharSequence) {
        val userPhotoLetter = view!!.findViewById<TextView>(R.id.userPhotoLetter)
        // For example, typing "Anna" shows "A", and clearing the field shows an empty letter.
        userPhotoLetter.text = if (text.isNotEmpty()) text[0].toString() else ""
    }

    //Loader
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<Boolean>> {
        // Missing arguments fall back to an empty name and no image file.
        val userName = args?.getString(userNameKey) ?: ""
        val imageFile = args?.getSerializable(imageFileKey) as File?
        return UserNameLoader(context!!, userName, imageFile)
    }

    override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) = handleLoadResult(loader, data)

    override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) {
    }

    fun handleLoadResult(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {
        // hideProgressDialog calls cancel(), which fires the cancel listener set in
        // showProgressDialog and destroys this finished loader.
        hideProgressDialog()
        data.error?.let {
            ViewUtils.showDialog(this, ErrorMessages.dialogFor(context!!, it.message))
        }
        // Comparing with true also treats a null value as failure.
        if (data.value == true) {
            // Defers the fragment replacement to a later message-loop turn instead of committing
            // inside the loader callback; activity is checked again at that point.
            Handler().post {
                activity?.let {
                    it.supportFragmentManager.beginTransaction()
                            .replace(R.id.theContent, MapsMainFragment(), "")
                            ?.commit()
                }
            }
        }
    }

    /**
     * A nested class that keeps no reference to the fragment; loadInBackground runs the update off
     * the main thread and returns its RemoteResult.
     */
    class UserNameLoader(context: Context, private val userName: String, private val imageFile: File?) : BaseRemoteLoader<RemoteResult<Boolean>>(context) {
        override fun loadInBackground(): RemoteResult<Boolean> {
            return AppComponent.maps(context).api().updateUser(userName, imageFile)
        }
    }

    //Photo
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Restore the landscape orientation after returning from the camera or gallery
        Handler().postDelayed({
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }, 500)
        // The orientation reset is scheduled before this check, so it also runs when the user
        // cancels.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // The camera wrote into the file made by createImageFile, so the Uri is rebuilt from the
        // path kept in the image holder.
        if (requestCode == requestImageCapture) {
            val maps = context?.let { AppComponent.maps(it) }
            if (maps != null) {
                val imagePath = maps.imageHolder().imagePath()
                maps.imageHolder().setImageUri(Uri.fromFile(File(imagePath)))
                showAvatar(maps.imageHolder().imageUri())
            }
        } else if (requestCode == requestPickImage) {
            intent?.let {
                try {
                    val uri = it.data
                    // Streams that are not FileInputStream fail this cast and end up in the catch
                    // block below with the wrong-source message.
                    val imageStream = activity?.contentResolver?.openInputStream(uri) as FileInputStream
                    // Converts bytes to megabytes: for example, 5,242,880 bytes gives 5.0, which
                    // passes the 10 MB limit.
                    val fileSize = imageStream.channel.size().div(1024f).div(1024f)
                    imageStream.close()
                    // Only images smaller than 10 MB are accepted
                    if (fileSize < 10) {
                        context?.let { context -> AppComponent.maps(context)?.imageHolder()?.setImageUri(it.data) }
                        showAvatar(uri)
                    } else {
                        val errorMessage = getString(R.string.GPS_Profile_Settings_Too_big)
                        ViewUtils.showMessage(this, errorMessage)
                    }
                    // If the holder still has no Uri, for example after an oversized image was
                    // rejected, the current user's avatar URL is shown instead.
                    context?.let { context ->
                        AppComponent.maps(context)?.currentUser()?.avatar?.takeIf { AppComponent.maps(context)?.imageHolder()?.imageUri() == null }?.let { avatarUrl ->
                            showAvatar(Uri.parse(avatarUrl))
                        }
                    }
                } catch (e: Exception) {
                    // Catches any failure, including a null data Uri, an unreadable stream or the
                    // cast above.
                    val errorMessage = getString(R.string.GPS_Profile_Error_Wrong_Image_Source)
                    ViewUtils.showMessage(this, errorMessage)
                }
            }
        }
    }

    private fun showAvatar(uri: Uri?) {
        // A null Uri does nothing; after loading the image, the button label is refreshed because
        // the holder may now have a Uri.
        uri?.let { stub ->
            val options = RequestOptions().g()
            Glide.with(this).load(stub).apply(options).into(view!!.findViewById<ImageView>(R.id.ivUserPhoto))
            val setProfilePhotoBtn = view!!.findViewById<TextView>(R.id.tvSetProfilePhoto)
            setPhotoLabel(setProfilePhotoBtn)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun requestCameraPermission() {
        val context = context
        if (context != null) {
            if (EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
                launchCamera()
            } else {
                val rationale = getString(R.string.GPS_CameraPermission_UserPhoto)
                // Request code 1006 must match the check in onPermissionsGranted for the camera to
                // open once permission is given.
                EasyPermissions.requestPermissions(this, rationale, 1006, Manifest.permission.CAMERA)
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 1006) {
            launchCamera()
        }
    }

    /**
     * A denial leaves the screen as it is; no camera is opened.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    private fun launchCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // resolveActivity gives null when no app can take pictures, and then nothing is launched.
        if (takePictureIntent.resolveActivity(context?.packageManager) != null) {
            var photoFile: File? = null
            try {
                val context = context
                if (context != null) {
                    photoFile = AppComponent.maps(context).imageHolder().createImageFile(context)
                }
            } catch (ex: IOException) {
                // If the file cannot be created, photoFile stays null and the camera is not
                // started.
                Logger.d(ex.localizedMessage)
            }

            val context = getContext()
            if (context != null) {
                // getUriForFile needs a FileProvider registered under this authority to turn the
                // private file into a content Uri the camera app can write to.
                val photoUri = photoFile?.let { FileProvider.getUriForFile(context, "com.ixtabex.app.provider", photoFile) }

                if (photoUri != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(takePictureIntent, requestImageCapture)
                }
            }
        }

    }

    override fun openGallery() {

        // ACTION_GET_CONTENT is the main chooser target, and ACTION_PICK on external images is
        // added as an extra initial option.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = imageMimeType

        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.type = imageMimeType

        val chooserIntent = Intent.createChooser(intent, getString(R.string.GPS_Profile_Chooser_Prompt))
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(pickIntent))

        startActivityForResult(chooserIntent, requestPickImage)
    }

    private fun setPhotoLabel(setProfilePhotoBtn: TextView) {
        setProfilePhotoBtn.text = getPhotoButtonText()
    }

    private fun showProgressDialog() {
        progressDialog = ViewUtils.showProgress(context!!, null, getString(R.string.General_PleaseWait))
        progressDialog?.show()
        // Cancelling the dialog destroys the loader, so no result is delivered after the user
        // backs out.
        progressDialog?.setOnCancelListener(object: DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface?) {
                loaderManager.destroyLoader(loaderId)
            }
        })
    }


    private fun hideProgressDialog() {
        // Uses cancel rather than dismiss, so the cancel listener runs and the loader is
        // destroyed.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.cancel()
        }
    }

    /**
     * Returns the update-photo text when the user already has an avatar or the holder has an image
     * Uri; otherwise it returns the set-profile text, which is also used when there is no context.
     */
    private fun getPhotoButtonText(): String {
        var title = getString(R.string.GPS_Profile_Condition_SetProfile)
        val context = context
        val maps = if (context != null) AppComponent.maps(context) else null
        val avatar = maps?.currentUser()?.avatar
        if (avatar != null ||
                maps?.imageHolder()?.imageUri() != null) {
            title = getString(R.string.GPS_Profile_Condition_UpdatePhoto)
        }
        return title
    }
}

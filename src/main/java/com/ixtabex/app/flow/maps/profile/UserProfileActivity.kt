/*
 * Shows the current user's map settings screen. On create it shows a blocking progress dialog and
 * restarts a loader that fetches the user from the remote API, while each resume rebinds from the
 * locally cached user. Both paths map the user through ProfileMapper2 into UserProfileProps and
 * hand it to bindProfile, which fills the profile header and the setting rows and wires each row
 * to open its editing activity for a result. A returning RESULT_OK either finishes this screen
 * (profile edit) or rebinds from the cached user, and the progress dialog is dismissed when the
 * load finishes or the activity is destroyed.
 */
package com.ixtabex.app.flow.maps.profile

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.widget.Toast

import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.helpers.ErrorMessages
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.flow.maps.network.ResponseUserMe
import com.ixtabex.app.util.helpers.AppComponent
import com.ixtabex.app.util.helpers.ViewUtils
import kotlinx.android.synthetic.main.activity_maps_settings.*

class UserProfileActivity : BaseActivity() {

    // Display-ready strings for the screen; every field has a default, so an empty instance exists
    // before any load completes.
    data class UserProfileProps(
        val userName: String = "",
        val userMail: String? = "",
        val userAvatar: String? = "",
        val whoCanSeeMe: String = "",
        val locationsOnMap: String = "",
        val visibilityPins: String = "",
        val measurementUnitLabel: String = "")

    // Holds the last props passed to bindProfile and is replaced on every call.
    private var profile: UserProfileProps = UserProfileProps()

    // Passed to restartLoader, which drops any existing loader with this id, so each onCreate,
    // including one after a configuration change, starts a fresh fetch.
    private val loaderId = 101
    private val loaderCallbacks = ProfileLoaderCallbacks()
    private var progressDialog: ProgressDialog? = null

    private val editProfileRequestCode = 102
    private val visibilityRequestCode = 103
    private val visibleForMeRequestCode = 103
    private val unitsRequestCode = 104

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps_settings)
        // Shown before the request starts and hidden only in deliverResult or onDestroy.
        showProgressDialog()
        supportLoaderManager.restartLoader(loaderId, null, loaderCallbacks)
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so the cached user, if any, is shown at once
        // while the remote fetch is still pending.
        reloadProfile()
    }

    override fun onDestroy() {
        hideProgressDialog()
        super.onDestroy()
    }


    // Only RESULT_OK results act, so a cancelled child screen leaves the bound values as they
    // were; other request codes call reloadProfile.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == editProfileRequestCode && resultCode == Activity.RESULT_OK){
            finish()
        } else if(requestCode == visibilityRequestCode && resultCode == Activity.RESULT_OK){
            reloadProfile()
        } else if(requestCode == visibleForMeRequestCode && resultCode == Activity.RESULT_OK){
            reloadProfile()
        } else if(requestCode == unitsRequestCode && resultCode == Activity.RESULT_OK){
            reloadProfile()
        }
    }

    // Reads the cached user from AppComponent, not the network; when it is null nothing is rebound
    // and the screen keeps its previous values.
    private fun reloadProfile() {
        val me = AppComponent.get(this).getCurrentUserMe()
        me?.apply {
            val props = ProfileMapper2.toProfileProps(this, this@UserProfileActivity)
            bindProfile(props)
        }
    }


    // Called from reloadProfile and deliverResult, so it can run several times; each call rebinds
    // every row and registers its click listener again.
    private fun bindProfile(props: UserProfileProps){

        profile = props

        userProfile.bindProps(props)
        userProfile.setClickListener {
            val intent = Intent(this, ProfileSettingsActivity::class.java)
            startActivityForResult(intent, editProfileRequestCode)
        }

        setLocationToOthers.setSecondaryValue(props.whoCanSeeMe)
        setLocationToOthers.setClickListener {
            val intent = Intent(this, SetVisibilityActivity::class.java)
            startActivityForResult(intent, visibilityRequestCode)
        }

        setLocationOnMap.setSecondaryValue(props.locationsOnMap)
        setLocationOnMap.setClickListener {
            val intent = Intent(this, VisibleForMeActivity::class.java)
            startActivityForResult(intent, visibleForMeRequestCode)
        }

        setVisibilityPins.setSecondaryValue(props.visibilityPins)
        setVisibilityPins.setClickListener {
            val intent = Intent(this, VisiblePinsActivity::class.java)
            startActivityForResult(intent, visibleForMeRequestCode)
        }

        setMeasurementUnit.setSecondaryValue(props.measurementUnitLabel)
        setMeasurementUnit.setClickListener {
            val intent = Intent(this, SetMetricUnitsActivity::class.java)
            startActivityForResult(intent,unitsRequestCode)
        }

    }


    ///
    /// MARK: Progress
    ///

    private fun showProgressDialog(){
        progressDialog = ViewUtils.createProgressDialog(this, null, getString(R.string.General_PleaseWait))
        progressDialog?.show()
    }

    private fun hideProgressDialog(){
        // Only a visible dialog is cancelled, so the call after deliverResult and the one in
        // onDestroy do not both act; the reference is kept.
        progressDialog?.apply {
            if(this.isShowing) this.cancel()
        }
    }


    ///
    /// MARK: Loader
    ///

    class UserMeLoader(context: Context) : BaseRemoteLoader<RemoteResult<ResponseUserMe>>(context) {
        /**
         * ProfileLoaderCallbacks receives this RemoteResult<ResponseUserMe>.
         */
        override fun loadInBackground(): RemoteResult<ResponseUserMe> {
            return loadUserMe()
        }

        /**
         * Blocking getMe call; loadInBackground runs it on the loader's background thread.
         */
        fun loadUserMe(): RemoteResult<ResponseUserMe> {
            return AppComponent.get(context).getUserApi().getMe()
        }
    }

    class VisibilityUpdateLoader(context: Context,
                                 private val visibility: Int) : BaseRemoteLoader<RemoteResult<Boolean>>(context) {

        override fun loadInBackground(): RemoteResult<Boolean> {
            return loadVisibilityUpdate()
        }


        fun loadVisibilityUpdate(): RemoteResult<Boolean> {
            return AppComponent.get(context).getSettingsApi().updateVisibility(visibility)
        }


    }



    // Inner so it can reach the activity's progress dialog, reloadProfile and bindProfile.
    inner class ProfileLoaderCallbacks : LoaderManager.LoaderCallbacks<RemoteResult<ResponseUserMe>> {

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<ResponseUserMe>> {
            return UserMeLoader(this@UserProfileActivity)
        }

        override fun onLoadFinished(loader: Loader<RemoteResult<ResponseUserMe>>,
                                    data: RemoteResult<ResponseUserMe>) {
            deliverResult(loader, data)
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<ResponseUserMe>>) {

        }

        /**
         * An error shows a localized toast and falls back to the cached user through
         * reloadProfile. If the result also carries a value, that value is bound afterwards and
         * replaces the fallback; with neither, only the dialog is hidden.
         */
        private fun deliverResult(loader: Loader<RemoteResult<ResponseUserMe>>,
                                  data: RemoteResult<ResponseUserMe>){
            hideProgressDialog()
            data.getError()?.apply {
                val msg = ErrorMessages.getLocalizedMessage(this@UserProfileActivity, this.getMessage())
                val toast = Toast.makeText(this@UserProfileActivity, msg, Toast.LENGTH_SHORT)
                toast.show()
                reloadProfile()
            }
            val value = data.getValue()
            value?.apply {
                bindProfile(ProfileMapper2.toProfileProps(this, this@UserProfileActivity))
            }
        }
    }



}

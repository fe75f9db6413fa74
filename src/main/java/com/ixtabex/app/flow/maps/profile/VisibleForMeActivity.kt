/*
 * Lets the user pick one of four visibility options and saves the choice remotely. On create it
 * checks the radio that matches the cached user's getVisibleForMe code. The Save menu item packs
 * the selected code into a RequestVisibleForMe, restarts a loader with it and shows progress. The
 * activity is its own loader callback: a true result sets RESULT_OK, posts UserMeUpdated with the
 * session's user and finishes, while an error shows a toast and keeps the screen open.
 */
package com.ixtabex.app.flow.maps.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity3
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.helpers.ErrorMessages
import com.ixtabex.app.flow.maps.helpers.MapsEventBus
import com.ixtabex.app.flow.maps.friends.group.SelectGroupVisibilityActivity
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.flow.maps.network.RequestVisibleForMe
import com.ixtabex.app.util.helpers.AppComponent
import kotlinx.android.synthetic.main.activity_maps_location_visibility_on_map.*

class VisibleForMeActivity : BaseActivity3(), LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> {
    // Each option carries the int code compared with getVisibleForMe and sent in the request; for
    // example, Groups is 3.
    enum class VisibilityOption(private val value: Int){
        None(0),
        Friends(1),
        Everyone(2),
        Groups(3);

        fun getValue(): Int {
            return value
        }
    }

    private val selectedValueKey = "keySelectedValue"
    private val loaderId = 101
    override fun getLoaderId(): Int {
        return loaderId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_maps_location_visibility_on_map)
        selectCurrentVisibility()
    }


    private fun selectCurrentVisibility(){
        val me = AppComponent.get(this).getCurrentUserMe()
        // A missing user falls back to 0, so None is checked; a code outside 0..3 matches no
        // branch and leaves every radio unchecked.
        when(me?.getVisibleForMe() ?: 0){
            VisibilityOption.None.getValue() -> visNone.isChecked = true
            VisibilityOption.Friends.getValue() -> visFriends.isChecked = true
            VisibilityOption.Everyone.getValue() -> visEveryone.isChecked = true
            VisibilityOption.Groups.getValue() -> visGroups.isChecked = true
        }
        // Tapping Groups also opens SelectGroupVisibilityActivity, without waiting for a result
        // and apart from the save request.
        visGroups.setOnClickListener { startActivity(Intent(this, SelectGroupVisibilityActivity::class.java)) }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if(item?.itemId == R.id.menuSave) {
            saveVisibility()
            true
        } else super.onOptionsItemSelected(item)
    }

    private fun saveVisibility(){
        // The second argument, the group list, is always empty here.
        val me = RequestVisibleForMe(getSelectedVisibility(), listOf())
        val options = Bundle()
        options.putSerializable(selectedValueKey, me)
        // restartLoader drops any earlier loader with this id, so every Save tap sends a new
        // request with the current selection.
        supportLoaderManager.restartLoader(loaderId, options, this)
        showProgress()
    }

    // The first checked radio wins; if none is checked, the code falls back to None (0).
    private fun getSelectedVisibility() =
       when{
           visNone.isChecked -> VisibilityOption.None.getValue()
           visFriends.isChecked -> VisibilityOption.Friends.getValue()
           visEveryone.isChecked -> VisibilityOption.Everyone.getValue()
           visGroups.isChecked -> VisibilityOption.Groups.getValue()
           else -> VisibilityOption.None.getValue()
       }


    override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<Boolean>> {
        // With null args or no stored request, the loader still sends a request with code 0 and an
        // empty list.
        val selectedVisibility = args?.getSerializable(selectedValueKey) as RequestVisibleForMe?
        val requestBody = selectedVisibility ?: RequestVisibleForMe(0, listOf())
        return VisibleForMeLoader(this, requestBody)
    }

    override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>,
                                data: RemoteResult<Boolean>) {

        handleVisibilitySaved(loader, data)
    }

    override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) {
    }

    private fun handleVisibilitySaved(loader: Loader<RemoteResult<Boolean>>,
                          data: RemoteResult<Boolean>){

        // Error and value are handled separately; a false value with no error only hides progress,
        // and the screen stays open.
        hideProgress()
        data.getError()?.apply {
            val msg = ErrorMessages.getLocalizedMessage(this@VisibleForMeActivity, this.getMessage())
            val toast = Toast.makeText(this@VisibleForMeActivity, msg, Toast.LENGTH_SHORT)
            toast.show()
        }

        data.getValue()?.apply {
            // Only a true result closes the screen; UserProfileActivity started it with
            // visibleForMeRequestCode, so RESULT_OK makes it call reloadProfile.
            if(this){
                setResult(Activity.RESULT_OK)
                // Reads the user from the session store rather than getCurrentUserMe; the event is
                // posted only when that user is non-null.
                val me = AppComponent.get(this@VisibleForMeActivity).getSessionStore().getSession()?.getUserMe()
                if (me != null) {
                    MapsEventBus.post(MapEvents.UserMeUpdated(me))
                }
                finish()
            }
        }
    }


    class VisibleForMeLoader(context: Context, private val request: RequestVisibleForMe) : BaseRemoteLoader<RemoteResult<Boolean>>(context) {
        override fun loadInBackground(): RemoteResult<Boolean> {
            return executeRequest()
        }

        /**
         * Blocking call; loadInBackground runs it on the loader's background thread.
         */
        fun executeRequest(): RemoteResult<Boolean> {
            return AppComponent.get(context).getSettingsApi().updateVisibleForMe(request)
        }
    }






}

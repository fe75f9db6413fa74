/*
 * Lets the user choose who can see their map pins, using four radio buttons, and sends that choice
 * to the server. On create, the buttons are set from the current user's visiblePoi value. Tapping
 * Save puts the checked code in a Bundle and restarts a loader, which calls the maps API off the
 * main thread. The RemoteResult returns through onLoadFinished to handleResult, which hides
 * progress, shows any error as a toast and closes with RESULT_OK only on a true value.
 */
package com.ixtabex.app.flow.maps.profile

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.view.Menu
import android.view.MenuItem
import android.widget.RadioButton
import android.widget.Toast
import com.ixtabex.app.AppIds
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity3
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.common.ErrorMessages
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.util.component.AppComponent

class VisiblePinsActivity : BaseActivity3(), LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> {
    private val loaderId = 101
    private val selectedValueKey = "keySelectedValue"

    override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) = handleResult(loader, data)

    override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) { }

    override fun getLoaderId() = loaderId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_maps_location_visibility_pins)
        restoreSelection()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == R.id.menuSave) {
            saveVisibility()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun saveVisibility() {
        // restartLoader drops any earlier loader with this id and builds one with the latest
        // selection; initLoader would reuse the old loader and its old arguments.
        supportLoaderManager.restartLoader(loaderId, Bundle().apply {
            putInt(selectedValueKey, getSelectedVisibility())
        }, this)
        showProgress()
    }

    // Visibility codes: 0 = none, 1 = own, 2 = friends, 3 = everyone
    private fun restoreSelection() {
        val profile = AppComponent.get(this).currentUser()
        // A missing user falls back to 0; a value outside 0..3 leaves every button as the layout
        // set it.
        when (profile?.visiblePoi ?: 0) {
            0 -> (findViewById<RadioButton>(AppIds.ViewIds.visNone)).isChecked = true
            1 -> (findViewById<RadioButton>(AppIds.ViewIds.visMy)).isChecked = true
            2 -> (findViewById<RadioButton>(AppIds.ViewIds.visFriends)).isChecked = true
            3 -> (findViewById<RadioButton>(AppIds.ViewIds.visEveryone)).isChecked = true
        }
    }

    /**
     * Buttons are checked in order and the first checked one wins; if none is checked the result
     * is 0, the same code as the first button.
     */
    private fun getSelectedVisibility() = when {
        (findViewById<RadioButton>(AppIds.ViewIds.visNone)).isChecked -> 0
        (findViewById<RadioButton>(AppIds.ViewIds.visMy)).isChecked -> 1
        (findViewById<RadioButton>(AppIds.ViewIds.visFriends)).isChecked -> 2
        (findViewById<RadioButton>(AppIds.ViewIds.visEveryone)).isChecked -> 3
        else -> 0
    }

    /**
     * args is the Bundle from saveVisibility; a null Bundle sends 0.
     */
    override fun onCreateLoader(id: Int, args: Bundle?) = VisibilityLoader(this,
            args?.getInt(selectedValueKey) ?: 0)

    fun handleResult(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {
        hideProgress()
        data.error?.let {
            Toast.makeText(this, ErrorMessages.localize(this, it.message), Toast.LENGTH_SHORT).show()
        }
        // Any non-true value, with or without an error, leaves the screen open after progress is
        // hidden, so the user can save again.
        if (data.value == true) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * The chosen code is fixed for the life of the loader; loadInBackground passes the API's
     * RemoteResult through unchanged.
     */
    class VisibilityLoader(context: Context, private val visibility: Int)
        : BaseRemoteLoader<Boolean>(context) {

        override fun loadInBackground() = loadVisibility()

        fun loadVisibility(): RemoteResult<Boolean> =
                AppComponent.get(context).mapsApi().updateVisiblePoi(visibility)
    }
}

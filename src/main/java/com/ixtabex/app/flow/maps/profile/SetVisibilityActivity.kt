/*
 * Lets the user turn location sharing on or off and, while it is on, choose whether the location
 * is visible to friends or to everyone, saving each change to the server. Visibility is coded 0
 * for hidden, 1 for friends and 2 for everyone, and applyProps sets the switch and radio group
 * from the cached current user. Radio changes go through this activity's callbacks and
 * VisibilityLoader under id 101. Switch changes go through visibilityCallbacks and
 * UserProfileActivity's loader under id 100. A failed switch update resets the switch from the
 * cached user, and a successful one runs loadProfile again.
 */
package com.ixtabex.app.flow.maps.profile

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.widget.Toast
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity3
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.common.ErrorMessages
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.flow.maps.network.ResponseUserMe
import com.ixtabex.app.util.common.AppComponent
import com.ixtabex.app.util.common.ViewUtils
import kotlinx.android.synthetic.main.activity_maps_location_visibility.*

class SetVisibilityActivity : BaseActivity3(), LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> {
    override fun getLoaderId() = 101

    private val updateLoaderId = 100

    private val selectedValueKey = "keySelectedValue"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps_location_visibility)
        loadProfile()
    }

    private fun loadProfile() {
        AppComponent.from(this).currentUser()?.let { user ->
            buildProps(user).let { props -> applyProps(props) }
        }
    }

    private fun applyProps(props: VisibilitySettingsProps) {
        // This listener is installed before the switch is set below, so that assignment can
        // trigger it.
        swchShowLocation.setOnCheckedChangeListener { buttonView, isChecked ->
            applySectionsVisible(isChecked)
            updateVisibilityOption(isChecked)
        }
        // 1 checks friends and 2 checks everyone; 0 (hidden) leaves both radios unchecked.
        when (props.visibleForIndex) {
            1 -> visFriends.isChecked = true
            2 -> visEveryone.isChecked = true
            else -> {
            }
        }

        var lastSelected = props.visibleForIndex
        rgVisibility.setOnCheckedChangeListener { _, checkedId ->
            val selected = readSelectedVisibility()
            // This compares against the last value sent from this screen, starting with the
            // loaded one.
            if (selected != lastSelected) {
                lastSelected = selected
                saveSettings()
            }
        }
        // This can fire the switch listener. If the cached visibleFor is non-zero, the switch goes
        // on and updateVisibilityOption matches no branch. If it is 0, the switch goes off and
        // again nothing matches, so opening the screen sends nothing.
        swchShowLocation.isChecked = props.isVisibilityOn
        applySectionsVisible(props.isVisibilityOn)
    }

    // Hides the radio group and its label while sharing is off, so a choice can be made only while
    // the location is visible.
    private fun applySectionsVisible(visibility: Boolean) {
        ViewUtils.setVisible(rgVisibility, visibility)
        ViewUtils.setVisible(tvWith, visibility)
    }

    // Switching on from hidden shares with friends; switching off hides the location.
    private fun updateVisibilityOption(isVisibilityOn: Boolean) {
        // Reads the cached user on every call instead of using the props, and sends nothing when
        // no user is cached. Turning the switch on while visibleFor is already 1 or 2, or off
        // while it is already 0, matches no branch.
        val currentUserVisibleFor = AppComponent.from(this).currentUser()?.visibleFor
        if (currentUserVisibleFor != null && currentUserVisibleFor == 0 && isVisibilityOn) {
            saveVisibility(1)
        } else if (currentUserVisibleFor != null && currentUserVisibleFor == 1 && !isVisibilityOn) {
            saveVisibility(0)
        } else if (currentUserVisibleFor != null && currentUserVisibleFor == 2 && !isVisibilityOn) {
            saveVisibility(0)
        }
    }

    // Loader id 101 is separate from the switch's id 100, so a radio save does not restart a
    // pending switch save.
    private fun saveSettings() {
        val args = Bundle()
        args.putInt(selectedValueKey, readSelectedVisibility())
        supportLoaderManager.restartLoader(getLoaderId(), args, this)
        showLoading()
    }

    // Returns 0 only when neither radio is checked.
    private fun readSelectedVisibility(): Int = when {
        visFriends.isChecked -> 1
        visEveryone.isChecked -> 2
        else -> 0
    }

    // The separate id and callbacks object mean visibilityCallbacks creates this loader, not the
    // activity's onCreateLoader.
    private fun saveVisibility(visibility: Int) {
        val args = Bundle()
        args.putInt(selectedValueKey, visibility)
        supportLoaderManager.restartLoader(updateLoaderId, args, visibilityCallbacks)
        showLoading()
    }

    private fun buildProps(user: ResponseUserMe): VisibilitySettingsProps {
        // visibilityOn comes from the user passed in, while the index reads the cached current
        // user again; loadProfile passes in that cached user.
        val visibilityOn = user.visibleFor != 0
        val visibleForIndex = AppComponent.from(this).currentUser()?.visibleFor ?: 0
        return VisibilitySettingsProps(visibilityOn, visibleForIndex)
    }

    data class VisibilitySettingsProps(val isVisibilityOn: Boolean,
                                       val visibleForIndex: Int)

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<Boolean>> {
        /**
         * A missing Bundle falls back to 0, the hidden value.
         */
        val visibility = args?.getInt(selectedValueKey) ?: 0
        @Suppress("UNCHECKED_CAST")
        return VisibilityLoader(this, visibility) as Loader<RemoteResult<Boolean>>
    }

    // The class is nested, not inner, so it holds no implicit reference to the activity and keeps
    // only the value passed in.
    class VisibilityLoader(context: Context, private val visibility: Int) : BaseRemoteLoader<RemoteResult<Boolean>>(context) {
        override fun loadInBackground(): RemoteResult<Boolean> = updateVisibility()

        fun updateVisibility(): RemoteResult<Boolean> {
            return AppComponent.from(context).userApi().setVisibility(visibility)
        }
    }

    override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) = handleResult(loader, data)

    fun handleResult(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {
        hideLoading()
        data.error?.let { error -> Toast.makeText(this, ErrorMessages.localize(this, error.message), Toast.LENGTH_SHORT).show() }
        // On success the result is marked OK, but the screen stays open for further changes.
        val success = data.value == true
        if (success) {
            setResult(Activity.RESULT_OK)
        }
    }

    override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) {
    }

    // The property is initialised when the activity is constructed, before onCreate can trigger a
    // save. Its callbacks are kept apart from the activity's own, so switch results are handled by
    // handleUpdateResult.
    private val visibilityCallbacks: LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> = object : LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<Boolean>> {
            @Suppress("UNCHECKED_CAST")
            return UserProfileActivity.VisibilityUpdateLoader(this@SetVisibilityActivity, args?.getInt(selectedValueKey) ?: 0) as Loader<RemoteResult<Boolean>>
        }

        override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) = handleUpdateResult(loader, data)

        private fun handleUpdateResult(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {
            hideLoading()
            data.error?.let {
                // On failure the switch is reset from the cached user, or turned on when no user
                // is cached. If this changes the switch it fires the listener again, but a value
                // of 0 with the switch off, or non-zero with it on, matches no branch, so nothing
                // more is sent.
                val isOn = AppComponent.from(this@SetVisibilityActivity).currentUser()?.let { success -> success.visibleFor != 0 }
                        ?: true
                swchShowLocation.isChecked = isOn
                Toast.makeText(this@SetVisibilityActivity, ErrorMessages.localize(this@SetVisibilityActivity, it.message), Toast.LENGTH_SHORT).show()
            }
            data.value?.let { success ->
                if (success) {
                    // loadProfile calls applyProps again, which installs new listeners and sets
                    // the radios and switch from the cached user.
                    loadProfile()
                }
            }
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) {
        }
    }
}

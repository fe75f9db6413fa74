/*
 * Lets the user choose which groups may see them and saves that choice. On create it dispatches a
 * loading state and starts a loader that fetches the groups, whose results reach MapsEventBus as a
 * GroupsLoaded event. While the screen is resumed it subscribes to the bus, maps each state
 * through ViewStateMapper and redraws the list. Saving reads the groups marked visible from the
 * bus state, hands them through a Bundle to a second loader, and on a true result dispatches the
 * current user and finishes. Rendering depends on the subscription taken in onResume and released
 * in onPause.
 */
package com.ixtabex.app.flow.maps.friends.group

import android.content.Context
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.widget.SwipeRefreshLayout
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.ixtabex.app.AppIds
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.store.ErrorMessages
import com.ixtabex.app.flow.maps.store.MapsEventBus
import com.ixtabex.app.flow.maps.store.ViewState
import com.ixtabex.app.flow.maps.friends.adapter.GroupsAdapter
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.flow.maps.network.RequestVisibleForMe
import com.ixtabex.app.flow.maps.network.ResponseGroup
import com.ixtabex.app.flow.maps.profile.VisibleForMeActivity
import com.ixtabex.app.util.ext.AppComponent
import com.ixtabex.app.util.ext.ViewUtils

class SelectGroupVisibilityActivity : BaseActivity() {

    /**
     * Handle returned by the bus subscription, assigned on each onResume and invoked in onPause so
     * no state is rendered while paused.
     */
    private var unsubscribe: (() -> Unit)? = null
    /**
     * Last rendered state, compared with == in renderState to skip redraws when the bus emits an
     * equal state.
     */
    private var state: ViewState? = null

    /**
     * The two ids keep the fetch and save loaders apart in supportLoaderManager; restarting with
     * the same id replaces that loader.
     */
    private val groupsLoaderId = 101
    private val saveLoaderId = 102
    /**
     * Bundle key shared by onOptionsItemSelected, which writes the request, and
     * saveCallbacks.onCreateLoader, which reads it back.
     */
    private val selectedValueKey = "keySelectedValue"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_maps_location_visibility_groups)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close_white)
        }

        // Loading is dispatched before the loader starts so the progress bar shows at once;
        // restartLoader fetches anew on every create, including after rotation.
        MapsEventBus.dispatcher.dispatch(MapEvents.Loading(true))
        supportLoaderManager.restartLoader(groupsLoaderId, null, groupsCallbacks)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.menuSave) {
            MapsEventBus.dispatcher.dispatch(MapEvents.Loading(true))

            // Groups come from the bus state, not the adapter. With items 3, 5 and 8 where only 5
            // and 8 are visible, the request carries the Groups option and [5, 8]; with none
            // visible the list is empty.
            val selectedValue = RequestVisibleForMe(
                    VisibleForMeActivity.VisibilityOption.Groups.value,
                    MapsEventBus.dispatcher.state().groupsState().groupItems().asSequence()
                            .filter { it.isVisible }
                            .map { it.groupId }
                            .toList())

            val args = Bundle()
            // The request goes into the Bundle as a Serializable, so the save loader gets it
            // through the args of restartLoader.
            args.putSerializable(selectedValueKey, selectedValue)
            supportLoaderManager.restartLoader(saveLoaderId, args, saveCallbacks)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // A fresh subscription is taken on each resume, then Refreshing is dispatched.
        unsubscribe = MapsEventBus.dispatcher.subscribe { renderState(ViewStateMapper.map(it, this)) }
        MapsEventBus.dispatcher.dispatch(MapEvents.Refreshing(true))
    }

    override fun onPause() {
        super.onPause()
        unsubscribe?.invoke()
    }

    private fun renderState(newState: ViewState) {
        // Equal states return early, so the adapter and refresh listener are not rebuilt without
        // need.
        if (state == newState) {
            return
        }

        state = newState

        val swrshGroup = findViewById<SwipeRefreshLayout>(AppIds.ViewIds.swrshGroup)
        ViewUtils.setVisible(swrshGroup, !newState.isLoading)

        val pbGroups = findViewById<ProgressBar>(AppIds.ViewIds.pbGroups)
        ViewUtils.setVisible(pbGroups, newState.isLoading)

        val tvEmptyLabel = findViewById<TextView>(AppIds.ViewIds.tvEmptyLabel)
        // The empty label shows only once loading has ended and the group list is empty.
        ViewUtils.setVisible(tvEmptyLabel, !newState.isLoading && newState.groups.isEmpty())

        val lvGroupList = findViewById<ListView>(AppIds.ViewIds.lvGroupList)
        lvGroupList.adapter = GroupsAdapter(this, newState.groups)

        // The listener is set again on every render. It clears the spinner at once and leaves
        // progress display to the bus state.
        swrshGroup.setOnRefreshListener {
            MapsEventBus.dispatcher.dispatch(MapEvents.Refreshing(true))
            supportLoaderManager.restartLoader(groupsLoaderId, null, groupsCallbacks)
            findViewById<SwipeRefreshLayout>(AppIds.ViewIds.swrshGroup).isRefreshing = false
        }
    }

    private val groupsCallbacks =  object : LoaderManager.LoaderCallbacks<RemoteResult<List<ResponseGroup>>> {

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<List<ResponseGroup>>> {
            return GroupsLoader(this@SelectGroupVisibilityActivity)
        }

        override fun onLoadFinished(loader: Loader<RemoteResult<List<ResponseGroup>>>?,
                                    data: RemoteResult<List<ResponseGroup>>?) {
            deliverGroups(loader, data)
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<List<ResponseGroup>>>?) {
        }

        private fun deliverGroups(loader: Loader<RemoteResult<List<ResponseGroup>>>?,
                                  data: RemoteResult<List<ResponseGroup>>?) {
            // Value and error are checked separately, so a result holding both is handled by both
            // branches.
            val groups = data?.value
            if (groups != null) {
                // The visible groups of the session user are passed with the fetched groups, or an
                // empty list when there is no user or no list.
                val groupsOrEmpty = MapsEventBus.dispatcher.state().session().me?.visibleGroups ?: emptyList()
                MapsEventBus.dispatcher.dispatch(MapEvents.GroupsLoaded(groups, groupsOrEmpty))
            }

            val error = data?.error
            if (error != null) {
                // Only this error branch dispatches Loading(false) here, so the progress bar can
                // hide before the toast shows.
                MapsEventBus.dispatcher.dispatch(MapEvents.Loading(false))
                Toast.makeText(this@SelectGroupVisibilityActivity,
                        ErrorMessages.format(this@SelectGroupVisibilityActivity, error.message),
                        Toast.LENGTH_SHORT).show()
            }
        }
    }

    private val saveCallbacks = object : LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> {

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<Boolean>> {
            // Missing args or key fall back to a request with option 0 and an empty group list.
            val value = args?.getSerializable(selectedValueKey) as RequestVisibleForMe?
                    ?: RequestVisibleForMe(0, emptyList())
            return VisibleForMeLoader(this@SelectGroupVisibilityActivity, value)
        }

        override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>?,
                                    data: RemoteResult<Boolean>?) {
            deliverSaveResult(loader, data)
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>?) {
        }

        private fun deliverSaveResult(loader: Loader<RemoteResult<Boolean>>?,
                                      data: RemoteResult<Boolean>?) {
            // Loading ends first, whatever the outcome.
            MapsEventBus.dispatcher.dispatch(MapEvents.Loading(false))

            val error = data?.error
            if (error != null) {
                Toast.makeText(this@SelectGroupVisibilityActivity,
                        ErrorMessages.format(this@SelectGroupVisibilityActivity, error.message),
                        Toast.LENGTH_SHORT).show()
            }

            // Only an exact true value finishes the screen; a false or null value keeps it open
            // for another try.
            if (data?.value == true) {
                // The current user is read again from the session and dispatched so subscribers
                // see the saved visibility.
                AppComponent[this@SelectGroupVisibilityActivity].session().currentUser()?.me()?.also {
                    MapsEventBus.dispatcher.dispatch(MapEvents.UserChanged(it))
                }
                finish()
            }
        }
    }

    /**
     * Runs the network groups call on the loader's background thread.
     */
    class GroupsLoader(context: Context)
        : BaseRemoteLoader<RemoteResult<List<ResponseGroup>>>(context) {

        override fun loadInBackground(): RemoteResult<List<ResponseGroup>> {
            return fetchGroups()
        }

        private fun fetchGroups(): RemoteResult<List<ResponseGroup>> {
            return AppComponent[context].network().groups()
        }
    }

    /**
     * Holds the request built at save time and submits it through the visibility component in the
     * background.
     */
    class VisibleForMeLoader(context: Context, private val request: RequestVisibleForMe)
        : BaseRemoteLoader<RemoteResult<Boolean>>(context) {

        override fun loadInBackground(): RemoteResult<Boolean> {
            return fetchVisibility()
        }

        private fun fetchVisibility(): RemoteResult<Boolean> {
            return AppComponent[context].visibility().save(request)
        }
    }
}

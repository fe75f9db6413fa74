/*
 * Runs a user search screen whose list is redrawn from the shared maps state rather than straight
 * from network results. Each text change in the search view dispatches the query to MapsEventBus
 * and restarts a query loader. Its result goes back onto the bus as SearchResults. The bus
 * subscription made in onResume turns each MapsState into a SearchUserState through buildState and
 * redraws the list. Item click actions restart a first-page or next-page loader, which raise
 * SearchLoading before the load and clear it after. The bus subscription and location updates are
 * active only between onResume and onPause.
 */
package com.ixtabex.app.flow.maps.friends.searchuser

import android.Manifest
import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.ixtabex.app.R
import com.ixtabex.app.ResourceIds.ViewIds
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.common.ClickAction
import com.ixtabex.app.flow.maps.common.ErrorMessages
import com.ixtabex.app.flow.maps.common.LocationUpdater
import com.ixtabex.app.flow.maps.common.MapsEventBus
import com.ixtabex.app.flow.maps.common.MapsState
import com.ixtabex.app.flow.maps.friends.list.FriendSearchAdapter
import com.ixtabex.app.flow.maps.network.Friendship
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.flow.maps.network.ResponseFriends
import com.ixtabex.app.flow.maps.network.ResponseUserSearch
import com.ixtabex.app.util.extensions.AppComponent
import com.ixtabex.app.util.extensions.ViewUtils
import pub.devrel.easypermissions.EasyPermissions
import java.security.InvalidParameterException

class SearchUserActivity : BaseActivity() {

    /**
     * Each id keys one loader slot in supportLoaderManager, so restarting an id replaces that
     * slot's earlier load. The query loader uses its own id, so each keystroke supersedes the
     * previous query load without touching the paging loaders.
     */
    private val loaderId = 101
    /**
     * This id and nextPageLoaderId share searchLoaderCallbacks, whose onCreateLoader picks the
     * loader class by id.
     */
    private val firstPageLoaderId = 102
    private val nextPageLoaderId = 103
    private val queryKey = "query"
    private val userIdKey = "user id"

    /**
     * Holds the function returned by MapsEventBus.subscribe in onResume. onPause invokes it so
     * each resume keeps at most one live subscription from this screen.
     */
    private var pendingUnsubscribe: (() -> Unit)? = null

    private var locationUpdater: LocationUpdater? = null

    /**
     * Last state drawn to the views, compared by equals in showSearchState to skip redundant
     * redraws. It starts null, so the first state always draws.
     */
    private var currentState: SearchUserState? = null

    /**
     * onResume runs again after the permission dialog closes. This flag limits the prompt to once
     * per activity instance, so a denial does not re-prompt on every resume.
     */
    private var locationPermissionRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps_search_users)
        locationUpdater = LocationUpdater(this)
    }

    override fun onResume() {
        super.onResume()
        // Every MapsState the bus delivers is reduced to this screen's view state and drawn.
        pendingUnsubscribe = MapsEventBus.subscribe {
            val searchState = buildState(it)
            showSearchState(searchState)
        }

        // If permission is granted later, updates start on a later onResume once this check
        // passes. The request itself uses request code 1005.
        if (hasLocationPermission()) {
            locationUpdater?.start(locationCallback)
        } else if (!locationPermissionRequested) {
            locationPermissionRequested = true
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.Android_Permission_Location_For_Connection),
                1005, Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchMenuItem = menu?.findItem(R.id.search)
        val searchView = searchMenuItem?.actionView as? SearchView

        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Lifts the default width cap so the search field can span the toolbar.
        searchView?.maxWidth = Integer.MAX_VALUE

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting consumes the event and does nothing, because a search already runs on
            // each text change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            // Dispatches the query so MapsState holds it, then restarts the query loader with it.
            // An empty string is passed through and searched like any other query.
            override fun onQueryTextChange(query: String): Boolean {
                MapsEventBus.dispatch(MapEvents.SearchQueryChanged(query))
                val bundle = Bundle()
                bundle.putString(queryKey, query)
                supportLoaderManager.restartLoader(loaderId, bundle, queryLoaderCallbacks)
                return true
            }
        })

        searchMenuItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(menuItem: MenuItem?): Boolean {
                return true
            }

            // Collapsing the search field closes the whole screen, since the field is the screen's
            // only input.
            override fun onMenuItemActionCollapse(menuItem: MenuItem?): Boolean {
                finish()
                return true
            }
        })

        searchView?.queryHint = getString(R.string.GPS_Maps_Search_User_Hint)
        // Opens the field at once, so the screen starts in search mode.
        searchMenuItem?.expandActionView()
        return true
    }

    private fun hasLocationPermission(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun onPause() {
        super.onPause()
        // Undoes what onResume set up, so no bus events or location updates reach a paused
        // activity.
        pendingUnsubscribe?.invoke()
        locationUpdater?.stop(locationCallback)
        MapsEventBus.dispatch(MapEvents.ScreenPaused())
    }

    private fun showSearchState(state: SearchUserState) {
        // When states are equal, nothing is touched. Otherwise the progress bar follows
        // state.loading, and a new adapter replaces the old one with state.items.
        if (state != currentState) {
            val progressBar = findViewById<ProgressBar>(ViewIds.pbFriends)
            ViewUtils.setVisible(progressBar, state.loading)

            val usersView = findViewById<ListView>(ViewIds.lvFriendsList)
            usersView.adapter = FriendSearchAdapter(this, state.items)

            currentState = state
        }
    }

    // Forwards every received location to the app's location tracker.
    private val locationCallback = object : LocationCallback() {
        // Null results are ignored, and only lastLocation of each result is forwarded.
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            locationResult?.let { AppComponent.get(this@SearchUserActivity).locationTracker().update(it.lastLocation) }
        }
    }

    /**
     * Handles the typed-query loader. It never dispatches SearchLoading, so the progress bar
     * reflects only the click-triggered loads.
     */
    private val queryLoaderCallbacks = object : LoaderManager.LoaderCallbacks<RemoteResult<List<ResponseUserSearch>>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<List<ResponseUserSearch>>> {
            val query = args?.getString(queryKey, "") ?: ""
            return QuerySearchLoader(this@SearchUserActivity, query)
        }

        // A value is dispatched as results. An error shows a toast and dispatches an empty list,
        // clearing the shown users. If both value and error are set, the empty list is dispatched
        // last.
        override fun onLoadFinished(loader: Loader<RemoteResult<List<ResponseUserSearch>>>, data: RemoteResult<List<ResponseUserSearch>>) {
            data.value?.let {
                MapsEventBus.dispatch(MapEvents.SearchResults(it))
            }
            data.error?.let {
                val toastMessage = ErrorMessages.format(this@SearchUserActivity, it.message)
                Toast.makeText(this@SearchUserActivity, toastMessage, Toast.LENGTH_SHORT).show()
                MapsEventBus.dispatch(MapEvents.SearchResults(emptyList()))
            }
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<List<ResponseUserSearch>>>) {}
    }

    private val searchLoaderCallbacks = object : LoaderManager.LoaderCallbacks<RemoteResult<List<ResponseUserSearch>>> {
        // A missing query becomes "" and a missing user id becomes -1. Any loader id other than
        // the two paging ids throws InvalidParameterException.
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<List<ResponseUserSearch>>> {
            val query = args?.getString(queryKey, "") ?: ""
            val userId = args?.getInt(userIdKey, -1) ?: -1
            return when (id) {
                firstPageLoaderId -> FirstPageLoader(this@SearchUserActivity, userId, query)
                nextPageLoaderId -> NextPageLoader(this@SearchUserActivity, userId, query)
                else -> throw InvalidParameterException()
            }
        }

        override fun onLoadFinished(loader: Loader<RemoteResult<List<ResponseUserSearch>>>, data: RemoteResult<List<ResponseUserSearch>>) {
            // Loading is cleared before the results are checked, so the progress bar hides on
            // success and on error alike.
            MapsEventBus.dispatch(MapEvents.SearchLoading(false))
            data.value?.let {
                MapsEventBus.dispatch(MapEvents.SearchResults(it))
            }
            data.error?.let {
                val toastMessage = ErrorMessages.format(this@SearchUserActivity, it.message)
                Toast.makeText(this@SearchUserActivity, toastMessage, Toast.LENGTH_SHORT).show()
                MapsEventBus.dispatch(MapEvents.SearchResults(emptyList()))
            }
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<List<ResponseUserSearch>>>) {}
    }

    class QuerySearchLoader(context: Context, private val query: String) : BaseRemoteLoader<RemoteResult<List<ResponseUserSearch>>>(context) {
        override fun loadInBackground(): RemoteResult<List<ResponseUserSearch>> {
            return AppComponent.get(context).userSearch().searchByQuery(query)
        }
    }

    class FirstPageLoader(
        context: Context,
        private val searchId: Int,
        val query: String
    ) : BaseRemoteLoader<RemoteResult<List<ResponseUserSearch>>>(context) {
        override fun loadInBackground(): RemoteResult<List<ResponseUserSearch>> {
            // Gives firstPage the user id plus a lambda that runs searchByQuery with the same
            // query. When that lambda is called is decided inside userSearch().
            return AppComponent.get(context).userSearch()
                .firstPage(searchId, { AppComponent.get(context).userSearch().searchByQuery(query) })
        }
    }

    class NextPageLoader(
        context: Context,
        private val searchId: Int,
        val query: String
    ) : BaseRemoteLoader<RemoteResult<List<ResponseUserSearch>>>(context) {
        override fun loadInBackground(): RemoteResult<List<ResponseUserSearch>> {

            // Same as FirstPageLoader, but it calls nextPage.
            return AppComponent.get(context).userSearch()
                .nextPage(searchId, { AppComponent.get(context).userSearch().searchByQuery(query) })
        }
    }

    /**
     * The query is read from state.searchState, and each search result is paired against
     * friendsState.friends to pick its actions.
     */
    fun buildState(state: MapsState): SearchUserState {
        val loading = state.searchState.loading
        val query = state.searchState.query
        val items = state.searchState.results.map { buildFriendItem(it, state.friendsState.friends, state.searchState.query) }
        return SearchUserState(loading, query, items)
    }

    private fun buildFriendItem(user: ResponseUserSearch, friends: List<ResponseFriends>, query: String): FriendItem {
        // Matches on id. A user with no friends entry counts as Friendship.NotFriend.
        val friend = friends.find { it.id == user.id }
        val friendStatus = friend?.status ?: Friendship.NotFriend.value
        // The primary action exists only when the status is neither Approved nor Pending. With
        // NotFriend it restarts the first-page loader, and with Approved it is null.
        val onClick = if (friendStatus != Friendship.Approved.value && friendStatus != Friendship.Pending.value) {
            ClickAction { restartFirstPageLoader(user.id, query) }
        } else {
            null
        }

        // The secondary action exists only for Pending. A Pending user therefore gets a null
        // onClick and a non-null otherClickAction.
        val otherClickAction = if (friendStatus == Friendship.Pending.value) {
            ClickAction { restartNextPageLoader(user.id, query) }
        } else {
            null
        }

        // The initial is the first character of the username. For a null or empty username it is a
        // single space, which keeps [0] from failing: "anna" gives 'a', and "" or null gives ' '.
        // A null username is shown as "".
        return FriendItem(user.avatar, (user.username?.takeIf { it.isNotEmpty() } ?: " ")[0], user.username ?: "", onClick, otherClickAction)
    }

    private fun restartFirstPageLoader(id: Int, query: String) {
        // Loading is raised before the restart and lowered in
        // searchLoaderCallbacks.onLoadFinished. The user id and query travel to onCreateLoader
        // through the bundle.
        MapsEventBus.dispatch(MapEvents.SearchLoading(true))
        val bundle = Bundle()
        bundle.putInt(userIdKey, id)
        bundle.putString(queryKey, query)
        supportLoaderManager.restartLoader(firstPageLoaderId, bundle, searchLoaderCallbacks)
    }

    private fun restartNextPageLoader(id: Int, query: String) {
        // Mirrors restartFirstPageLoader but uses nextPageLoaderId, so searchLoaderCallbacks
        // builds a NextPageLoader.
        MapsEventBus.dispatch(MapEvents.SearchLoading(true))
        val bundle = Bundle()
        bundle.putInt(userIdKey, id)
        bundle.putString(queryKey, query)
        supportLoaderManager.restartLoader(nextPageLoaderId, bundle, searchLoaderCallbacks)
    }

    /**
     * A fixed label returned through BaseActivity's getScreenName.
     */
    override fun getScreenName() = "Maps Search Users"
}

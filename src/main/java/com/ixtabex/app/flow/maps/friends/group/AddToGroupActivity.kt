/*
 * Lets the user choose approved friends to add to an existing group, with all screen data coming
 * from the shared MapsEventBus state. While the activity is resumed it subscribes to the bus,
 * turns each MapsState into a filtered UsersState and renders it into a RecyclerView. Search text
 * and row selections go back to the bus as events. The save item collects the selected users who
 * are not yet in the group, sets loading, and restarts a loader that calls the maps API off the
 * main thread. A non-null result closes the screen and an error is shown as a toast.
 */
package com.ixtabex.app.flow.maps.friends.group

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.friends.adapter.GroupAddUsersAdapter
import com.ixtabex.app.flow.maps.network.Friendship
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.flow.maps.network.ResponseGroup
import com.ixtabex.app.flow.maps.network.SelectableUser
import com.ixtabex.app.flow.maps.store.ClickAction
import com.ixtabex.app.flow.maps.store.MapsEventBus
import com.ixtabex.app.flow.maps.store.MapsState
import com.ixtabex.app.flow.maps.store.UserItem
import com.ixtabex.app.flow.maps.store.UsersState
import com.ixtabex.app.util.extensions.appComponent
import com.ixtabex.app.util.extensions.visibleOrGone
import com.ixtabex.app.util.formatDistance
import kotlinx.android.synthetic.main.activity_maps_group_add_users.*

class AddToGroupActivity : BaseActivity() {

    // Fixed loader id, so restartLoader replaces any earlier add request instead of running a
    // second one alongside it.
    private val groupLoaderId = 101

    // Holds the function returned by subscribe; it is set in onResume and called in onPause, so
    // rendering only happens while the screen is in front.
    private var unsubscribe: (() -> Unit)? = null

    // Last rendered state, which lets render skip work when the bus emits a state equal to it.
    private var currentState: UsersState? = null


    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<RemoteResult<ResponseGroup>> {
        override fun onLoadFinished(loader: Loader<RemoteResult<ResponseGroup>>, result: RemoteResult<ResponseGroup>) {
            // Loading is cleared before the result is checked, so the progress bar hides on
            // success and on error alike.
            MapsEventBus.dispatch(MapEvents.SetLoading(false))

            // Only a value closes the screen; on error the user stays here with their selection
            // intact and sees the toast.
            if (result.value != null) {
                finish()
            }

            result.error?.let {
                val toast = Toast.makeText(this@AddToGroupActivity, it.message, Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<RemoteResult<ResponseGroup>> {
            // Without a bundle the loader targets group 0 with an empty user list.
            val groupId = bundle?.getInt("id") ?: 0
            val userIds = bundle?.getIntArray("user_ids")?.toList() ?: emptyList<Int>()
            return UsersLoader(this@AddToGroupActivity, groupId, userIds)
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<ResponseGroup>>) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_maps_group_add_users)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onResume() {
        super.onResume()

        // Every dispatch to the bus, including those made by this screen, leads to a render of the
        // mapped state.
        unsubscribe = MapsEventBus.subscribe {
            render(it.toState())
        }
    }

    override fun onPause() {
        super.onPause()

        unsubscribe?.invoke()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_group_add_users, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        val searchItem = menu?.findItem(R.id.search)
        val searchView = searchItem?.actionView as? SearchView
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Lifts the default width cap so the expanded search field can fill the toolbar.
        searchView?.maxWidth = Integer.MAX_VALUE
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                MapsEventBus.dispatch(MapEvents.SetQuery(newText))
                return true
            }
        })
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                // Collapsing the search resets the query, so the filter in toState matches every
                // user again.
                MapsEventBus.dispatch(MapEvents.SetQuery(""))
                return true
            }
        })
        searchView?.queryHint = getString(R.string.GPS_Maps_Search_User_Hint)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when {
            item?.itemId == R.id.menuSave -> {
                val bundle = Bundle()
                bundle.putInt("id", MapsEventBus.state.addToGroup.groupId)

                // Users already in the group are left out even if selected, e.g. A (selected, not
                // in group), B (selected, in group) and C (not selected) yield only A's id.
                val userIds = MapsEventBus.state.addToGroup.users.asSequence().filter {
                    !it.isInGroup && it.isSelected
                }.map { it.id }.toList()
                bundle.putIntArray("user_ids", userIds.toIntArray())

                // Setting loading makes the next render show the progress bar and hide the list
                // until onLoadFinished clears it.
                MapsEventBus.dispatch(MapEvents.SetLoading(true))
                supportLoaderManager.restartLoader(groupLoaderId, bundle, loaderCallbacks)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    //rendering
    private fun render(state: UsersState) {
        // Nothing is touched when the mapped state equals the one already shown.
        if (state != currentState) {
            pbFriendsRequests.visibleOrGone(state.loading)
            rvUsers.visibleOrGone(!state.loading)

            if (rvUsers.adapter == null) {
                rvUsers.layoutManager = LinearLayoutManager(this)
                rvUsers.adapter = GroupAddUsersAdapter(state.users)
            } else {
                // A list of the same size is updated in place; a size change, such as a new search
                // narrowing the list, swaps in a new adapter.
                if ((rvUsers.adapter as GroupAddUsersAdapter).usersCount() == state.users.size) {
                    (rvUsers.adapter as GroupAddUsersAdapter).updateUsers(state.users)
                } else {
                    rvUsers.adapter = GroupAddUsersAdapter(state.users)
                }
            }

            currentState = state
        }
    }

    private fun MapsState.toState(): UsersState {
        // The query is matched as a case-insensitive substring of the username, so an empty query
        // keeps everyone, and only users whose status equals Friendship.Approved are listed.
        val items = addToGroup.users.asSequence()
                .filter { it.username.toLowerCase().contains(this.addToGroup.query.toLowerCase()) }
                .filter { it.status == Friendship.Approved.value }
                .map { it.toUserItem() }
                .toList()

        return UsersState(addToGroup.loading, items)
    }

    private fun SelectableUser.toUserItem(): UserItem {
        // A distance of -1.0 is shown as offline text, and any other distance is formatted in the
        // unit from the common state. isInGroup is passed negated as a separate argument next to
        // it, and the click action reports the user's id with the new selection.
        return UserItem(
                this.avatar,
                this.username[0],
                this.username,
                if (this.distance == -1.0) getString(R.string.GPS_Friends_Offline) else formatDistance(this.distance, MapsEventBus.state.commonState.measurementUnit),
                this.isSelected,
                this.isInGroup,
                !this.isInGroup,
                ClickAction({
                    selected ->
                    MapsEventBus.dispatch(MapEvents.SetUserSelected(this.id, selected))
                })
        )
    }


    //add selected users to the group
    class UsersLoader(context: Context, private val groupId: Int, private val userIds: List<Int>) : BaseRemoteLoader<ResponseGroup>(context) {
        /**
         * Loader runs this on a background thread, so the blocking API call in fetchResult stays
         * off the main thread.
         */
        override fun loadInBackground(): RemoteResult<ResponseGroup> {
            return fetchResult()
        }

        /**
         * Performs the add request for the stored group id and user ids and returns its
         * RemoteResult as given.
         */
        fun fetchResult(): RemoteResult<ResponseGroup> {
            return appComponent(context).mapsApi().addUsersToGroup(groupId, userIds)
        }
    }
}

/*
 * Shows incoming friend requests from the shared maps state and lets the user accept or decline
 * each one. While resumed, the activity subscribes to MapsEventBus, turns each MapsState into a
 * RequestsViewState and rebuilds the list from it. A tap on accept or decline dispatches
 * LoadingChanged(true), then restarts a loader whose bundle carries the candidate id. The loader
 * calls the friends API, and onLoadFinished dispatches FriendshipUpdated or Error back on the bus,
 * so the result reaches the screen only through the next state the subscription renders.
 */
package com.ixtabex.app.flow.maps.friends

import android.content.Context
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.widget.Toast
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.core.ClickAction
import com.ixtabex.app.flow.maps.core.ErrorMessages
import com.ixtabex.app.flow.maps.core.MapsEventBus
import com.ixtabex.app.flow.maps.core.MapsState
import com.ixtabex.app.flow.maps.core.RequestItem
import com.ixtabex.app.flow.maps.core.RequestsViewState
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.friends.adapters.RequestsAdapter
import com.ixtabex.app.flow.maps.network.FriendshipCandidate
import com.ixtabex.app.flow.maps.network.FriendshipStatus
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.util.extensions.AppComponent
import com.ixtabex.app.util.extensions.setVisible
import kotlinx.android.synthetic.main.activity_maps_friends_requests.*
import java.security.InvalidParameterException

class FriendsRequestsActivity : BaseActivity() {
  /**
   * Accept and decline use separate ids so they run as separate loaders; restartLoader with an id
   * that is already running replaces that loader.
   */
  private val acceptLoaderId = 101
  private val declineLoaderId = 102
  /**
   * Holds the unsubscribe function returned by subscribe; it is set in onResume and called in
   * onPause, so rendering happens only while the activity is resumed.
   */
  private var subscription: (() -> Unit)? = null

  private val loaderCallbacks =
    object : LoaderManager.LoaderCallbacks<RemoteResult<Pair<Int, Boolean>>> {
      override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<RemoteResult<Pair<Int, Boolean>>> = when (id) {
        // A missing bundle or a missing "id" key both give a friend id of 0.
        acceptLoaderId -> AcceptLoader(this@FriendsRequestsActivity, bundle?.getInt("id", 0) ?: 0)
        declineLoaderId -> DeclineLoader(this@FriendsRequestsActivity, bundle?.getInt("id", 0) ?: 0)
        else -> throw InvalidParameterException()
      }

      override fun onLoadFinished(
        loader: Loader<RemoteResult<Pair<Int, Boolean>>>,
        data: RemoteResult<Pair<Int, Boolean>>
      ) {
        // An update is dispatched only when a value exists and its second element is true; the
        // loader's class picks the status, and the first element becomes the id in
        // FriendshipUpdated.
        if (data.value != null && data.value.second) {
          when (loader) {
            is AcceptLoader -> MapsEventBus.dispatch(
              MapEvents.FriendshipUpdated(
                data.value.first,
                FriendshipStatus.Accepted
              )
            )
            is DeclineLoader -> MapsEventBus.dispatch(
              MapEvents.FriendshipUpdated(
                data.value.first,
                FriendshipStatus.Declined
              )
            )
          }
        }

        // This runs separately from the value check, so a result carrying both a successful value
        // and an error dispatches two events.
        data.error?.apply { MapsEventBus.dispatch(MapEvents.Error(data.error.message)) }
      }

      override fun onLoaderReset(loader: Loader<RemoteResult<Pair<Int, Boolean>>>) {
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentLayout(R.layout.activity_maps_friends_requests)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
    supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
  }

  override fun onResume() {
    super.onResume()
    subscription = MapsEventBus.subscribe { renderState(toViewState(it)) }
  }

  override fun onPause() {
    super.onPause()
    subscription?.invoke()
  }

  /**
   * While loading, only the progress bar changes; the error toast and the list wait for a state
   * with isLoading false.
   */
  private fun renderState(state: RequestsViewState) = when {
    state.isLoading -> pbFriendsRequests.setVisible(true)
    else -> {
      state.error?.apply {
        Toast.makeText(
          this@FriendsRequestsActivity,
          ErrorMessages.getMessage(this@FriendsRequestsActivity, state.error),
          Toast.LENGTH_SHORT
        ).show()
        // After the toast, MessageShown is dispatched with an empty message on the same bus whose
        // states drive this render.
        MapsEventBus.dispatch(MapEvents.MessageShown(""))
      }

      pbFriendsRequests.setVisible(false)
      // A new adapter is built on every render, so the whole list is replaced each time.
      lvFriendsRequests.adapter = RequestsAdapter(this, state.items)
    }
  }

  private fun startDeclineLoader(id: Int) {
    val args = Bundle().apply { putInt("id", id) }
    MapsEventBus.dispatch(MapEvents.LoadingChanged(true))
    supportLoaderManager.restartLoader(declineLoaderId, args, loaderCallbacks)
  }

  private fun startAcceptLoader(id: Int) {
    val args = Bundle().apply { putInt("id", id) }
    MapsEventBus.dispatch(MapEvents.LoadingChanged(true))
    supportLoaderManager.restartLoader(acceptLoaderId, args, loaderCallbacks)
  }

  private fun toViewState(state: MapsState) = RequestsViewState(
    isLoading = state.friendRequests.isLoading,
    error = state.friendRequests.error,
    items = state.friendRequests.items.map { toListItem(it) }
  )

  /**
   * Reads the first character of username, so an empty username throws here.
   */
  private fun toListItem(candidate: FriendshipCandidate) = RequestItem(
    url = candidate.avatar,
    firstLetter = candidate.username[0],
    firstName = candidate.username,
    acceptClickAction = when (candidate.friendshipStatus) {
      // Only Initial candidates get accept and decline actions; for example, an Accepted candidate
      // gets no actions and shows the accepted message instead.
      FriendshipStatus.Initial -> ClickAction<Unit> { startAcceptLoader(candidate.id) }
      else -> null
    },
    declineClickAction = when (candidate.friendshipStatus) {
      FriendshipStatus.Initial -> ClickAction<Unit> { startDeclineLoader(candidate.id) }
      else -> null
    },
    message = when (candidate.friendshipStatus) {
      FriendshipStatus.Initial -> null
      FriendshipStatus.Accepted -> getString(R.string.GPS_Friends_FriendsList_Requests_Cell_Accepted)
      FriendshipStatus.Declined -> getString(R.string.GPS_Friends_FriendsList_Requests_Cell_Declined)
    }
  )

  class AcceptLoader(
    context: Context,
    private val friendId: Int
  ) :
    BaseRemoteLoader<RemoteResult<Pair<Int, Boolean>>>(context) {
    // Returns the API result unchanged; onLoadFinished tells accept from decline by this class.
    override fun loadInBackground(): RemoteResult<Pair<Int, Boolean>> = loadAcceptResult()
    fun loadAcceptResult() = AppComponent.from(context).friendsApi()
      .updateFriendship(friendId, FriendshipStatus.Accepted)
  }

  class DeclineLoader(context: Context, private val friendId: Int) :
    BaseRemoteLoader<RemoteResult<Pair<Int, Boolean>>>(context) {
    override fun loadInBackground(): RemoteResult<Pair<Int, Boolean>> = loadDeclineResult()
    fun loadDeclineResult() = AppComponent.from(context).friendsApi()
      .updateFriendship(friendId, FriendshipStatus.Declined)
  }
}

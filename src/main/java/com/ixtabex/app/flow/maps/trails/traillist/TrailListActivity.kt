/*
 * Shows a list of trails whose view state is driven entirely by events on MapsEventBus. A loader
 * fetches the trails in the background, and its callbacks turn the result into TrailsLoaded or
 * LoadFailed events. The bus subscription maps every event through TrailItemMapper into a
 * TrailListState, which render uses to toggle the progress bar, empty label and list. The
 * subscription, a fresh load and location updates start in onResume and end in onPause. Each
 * location result is handed to the app's location tracker.
 */
package com.ixtabex.app.flow.maps.trails.traillist

import android.content.Context
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.widget.Toast
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.core.LocationUpdater
import com.ixtabex.app.flow.maps.core.MapsEventBus
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.flow.maps.network.ResponseTrail
import com.ixtabex.app.util.extensions.AppComponent
import com.ixtabex.app.util.extensions.setVisible
import kotlinx.android.synthetic.main.activity_maps_trails_list.*

class TrailListActivity : BaseActivity() {

    // The same id is passed to every restartLoader call, so a new load replaces the running one
    // instead of running beside it.
    private val loaderId = 101
    private val loaderCallbacks: TrailLoaderCallbacks = TrailLoaderCallbacks()

    private var mapSubscription: (() -> Unit)? = null
    private var mapController: LocationUpdater? = null

    // Only forwards each non-null result's last location to the tracker; nothing on screen changes
    // here.
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            locationResult?.let {
                val tracker = AppComponent.from(this@TrailListActivity).locationTracker()
                tracker.track(it.lastLocation)
            }
        }
    }

    override fun getScreenName(): String = "Trail List"

    private fun isLocationEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps_trails_list)

        mapController = LocationUpdater(this)
    }

    // Subscribing comes before the Loading dispatch, so this activity is already listening when
    // that event and the loader's result go out.
    override fun onResume() {
        super.onResume()

        // The returned function unsubscribes again, see onPause
        mapSubscription = MapsEventBus.subscribe {
            val state = TrailItemMapper.map(it, this)
            render(state)
        }

        MapsEventBus.dispatch(MapEvents.Loading(true))
        supportLoaderManager.restartLoader(loaderId, null, loaderCallbacks)

        if (isLocationEnabled()) {
            mapController?.startUpdates(locationCallback)
        }
    }

    // Exactly one of progress bar, empty label and list is visible: loading shows only the
    // progress bar, a finished empty list shows the label, and a finished non-empty list shows the
    // list.
    private fun render(state: TrailListState) {
        pbTrails.setVisible(state.isLoading)

        tvEmptyLabel.setVisible(!state.isLoading && state.trails.isEmpty())

        lvTrailsList.setVisible(!state.isLoading && state.trails.isNotEmpty())

        // The same label shows the connection error text when hasError is set, and otherwise the
        // empty-list text.
        val emptyText = if (state.hasError) R.string.Error_Connection_Issue else R.string.GPS_Maps_Trail_List_EmptyList
        tvEmptyLabel.setText(getString(emptyText))

        // The adapter is only replaced when the state holds a newer position than the shown one
        var position = -1
        // With no adapter yet, position stays -1, so a first state with position 0 builds the
        // adapter; an adapter at position 3 is kept for a state at 3 and replaced for one at 4.
        lvTrailsList.adapter?.let { position = (it as TrailListAdapter).position }

        if (position < state.position) {
            lvTrailsList.adapter = TrailListAdapter(this, state.trails, state.position)
        }

        swrshTrails.setOnRefreshListener {
            MapsEventBus.dispatch(MapEvents.Refreshing(true))
            supportLoaderManager.restartLoader(loaderId, null, loaderCallbacks)
            swrshTrails.isRefreshing = false
        }

        swrshTrails.setOnRefreshListener {
            MapsEventBus.dispatch(MapEvents.Loading(true))
            supportLoaderManager.restartLoader(loaderId, null, loaderCallbacks)
            swrshTrails.isRefreshing = false
        }
    }

    // The stored function from subscribe is called to unsubscribe, so no event reaches render
    // while the activity is paused.
    override fun onPause() {
        super.onPause()

        mapSubscription?.invoke()
        mapController?.stopUpdates(locationCallback)
    }

    // Bridges the loader to the event bus; the activity never reads a loader result directly.
    private inner class TrailLoaderCallbacks : LoaderManager.LoaderCallbacks<RemoteResult<List<ResponseTrail>>> {

        override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<RemoteResult<List<ResponseTrail>>> {
            return TrailLoader(this@TrailListActivity)
        }

        override fun onLoadFinished(loader: Loader<RemoteResult<List<ResponseTrail>>>, response: RemoteResult<List<ResponseTrail>>) {
            deliverResult(loader, response)
        }

        /**
         * Value and error are checked separately, so a result holding both sends both events, and
         * one holding neither sends nothing.
         */
        fun deliverResult(loader: Loader<RemoteResult<List<ResponseTrail>>>, response: RemoteResult<List<ResponseTrail>>) {
            response.value?.let {
                MapsEventBus.dispatch(MapEvents.TrailsLoaded(it))
            }

            response.error?.let {
                MapsEventBus.dispatch(MapEvents.LoadFailed(true))
                Toast.makeText(this@TrailListActivity, it.message, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<List<ResponseTrail>>>) {
            // No op
        }
    }

    // Runs the trails fetch off the main thread through BaseRemoteLoader; the application context
    // comes from the loader's context.
    class TrailLoader(context: Context) : BaseRemoteLoader<List<ResponseTrail>>(context) {

        override fun loadInBackground(): RemoteResult<List<ResponseTrail>> {
            return loadTrails()
        }

        fun loadTrails(): RemoteResult<List<ResponseTrail>> {
            return AppComponent.from(context).trails().fetch()
        }
    }
}

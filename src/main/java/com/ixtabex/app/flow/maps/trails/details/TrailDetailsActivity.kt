/*
 * Shows one saved trail's stats and route on a map, and lets the user rename or delete that trail.
 * Each onResume asks the map fragment for its map. onMapReady then subscribes to MapsEventBus, and
 * every state is mapped by TrailDetailsMapper and drawn by updateTrailInfo. onPause calls the
 * function that subscribe returned. The edit menu opens ActionDialog, whose listener callbacks
 * lead to NameDialog or to the delete and rename loaders. Both loaders bracket their work with
 * Loading(true) and Loading(false) events on the same bus.
 */
package com.ixtabex.app.flow.maps.trails.details

import android.content.Context
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.ixtabex.app.AppIds
import com.ixtabex.app.R
import com.ixtabex.app.dialogs.ActionDialog
import com.ixtabex.app.dialogs.ActionDialogParams
import com.ixtabex.app.dialogs.NameDialog
import com.ixtabex.app.dialogs.ScreenNameProvider
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.store.MapsEventBus
import com.ixtabex.app.flow.maps.commonview.TitledTextView
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.flow.maps.network.ResponseTrail
import com.ixtabex.app.flow.maps.trails.TrailMarkers
import com.ixtabex.app.util.di.AppComponent
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TrailDetailsActivity : BaseActivity(), OnMapReadyCallback, ScreenNameProvider,
    NameDialog.NameDialogListener {

    /**
     * Separate ids let the delete and rename loaders live side by side in supportLoaderManager;
     * restarting one id replaces only that loader.
     */
    private val deleteLoaderId = 101
    private val renameLoaderId = 102

    /**
     * Bundle keys shared by deleteTrail and renameTrail, which write them, and by the
     * onCreateLoader methods, which read them back.
     */
    private val trailIdKey = "keyTrailId"
    private val trailNameKey = "keyTrailName"

    private val deleteCallbacks = DeleteLoaderCallbacks()
    private val renameCallbacks = RenameLoaderCallbacks()

    /**
     * Holds the function returned by subscribe in onMapReady; stays null until the map is first
     * ready, so an earlier pause invokes nothing.
     */
    private var pauseAction: (() -> Unit)? = null
    private var map: GoogleMap? = null
    /**
     * Name from the last rendered state; it seeds NameDialog's text, with null becoming an empty
     * string.
     */
    private var trailName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trails_save)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_edit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.menuEdit -> {
                // Falls back to an empty dialog title when the store has no current trail.
                val trailName = MapsEventBus.dispatcher.state().trailHolder().current()?.name ?: ""
                val rename = getString(R.string.GPS_Maps_Trail_Detail_Rename)
                val remove = getString(R.string.GPS_Maps_Trail_Detail_Remove)
                val cancel = this.resources.getString(R.string.General_Alert_Cancel)
                val params = ActionDialogParams(trailName, rename, remove, cancel)
                ActionDialog.newInstance(params).show(supportFragmentManager, "")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapPreview) as SupportMapFragment
        // Called on every resume, so onMapReady runs again and replaces pauseAction with a fresh
        // subscription.
        mapFragment.getMapAsync(this)
    }

    override fun onPause() {
        super.onPause()
        pauseAction?.invoke()
    }

    //Dialog callbacks
    override fun showRenameDialog(name: String?) {
        // Prefills with the trailName field from the last render, not the name argument, and caps
        // input at the max_trail_length integer resource.
        NameDialog.newInstance(trailName ?: "", getString(R.string.GPS_Maps_Trail_Name), this.resources.getInteger(R.integer.max_trail_length))
            .show(supportFragmentManager, "")
    }

    override fun deleteTrail(name: String?) {
        MapsEventBus.dispatcher.dispatch(MapEvents.Loading(true))
        val bundle = Bundle()
        // Sends id 0 when there is no current trail; the -1 default in onCreateLoader applies only
        // when the key is absent.
        bundle.putInt(trailIdKey, MapsEventBus.dispatcher.state().trailHolder().current()?.id ?: 0)
        supportLoaderManager.restartLoader(deleteLoaderId, bundle, deleteCallbacks)
    }

    override fun renameTrail(newName: String) {
        MapsEventBus.dispatcher.dispatch(MapEvents.Loading(true))
        val bundle = Bundle()
        bundle.putInt(trailIdKey, MapsEventBus.dispatcher.state().trailHolder().current()?.id ?: 0)
        bundle.putString(trailNameKey, newName)
        // restartLoader, unlike initLoader, drops any earlier loader under this id, so a second
        // rename runs with the new bundle instead of returning the old result.
        supportLoaderManager.restartLoader(renameLoaderId, bundle, renameCallbacks)
    }

    private fun updateTrailInfo(details: TrailDetailsModel) {

        // Sets the title only when it differs, so repeated states with the same name leave the
        // action bar as it is.
        if (supportActionBar?.title != details.name) {
            supportActionBar?.title = details.name
        }

        trailName = details.name

        findViewById<TitledTextView>(AppIds.ViewIds.trailDistance).setValue(details.distance)
        findViewById<TitledTextView>(AppIds.ViewIds.trailTime).setValue(details.time)
        findViewById<TitledTextView>(AppIds.ViewIds.trailPace).setValue(details.pace)
        findViewById<TitledTextView>(AppIds.ViewIds.trailStartTime).setValue(details.startTime)
        findViewById<TitledTextView>(AppIds.ViewIds.trailEndTime).setValue(details.endTime)

        doAsync {
            //Some time to map draw space
            Thread.sleep(500)
            uiThread {
                // Clears first so markers from an earlier state don't pile up; zoomToRoute then
                // overrides the two fixed camera moves whenever the route has points, leaving
                // endCamera in place for an empty route.
                map?.clear()
                map?.moveCamera(details.startCamera)
                map?.moveCamera(details.endCamera)
                zoomToRoute(details.route)
                // Markers are added only when the route has points; a one-point route gets start
                // and end markers at the same spot.
                if (details.route.firstOrNull() != null) {
                    map?.addMarker(
                        MarkerOptions()
                            .position(details.route.first())
                            .icon(BitmapDescriptorFactory.fromResource(TrailMarkers.startIcon(this@TrailDetailsActivity)))
                            .anchor(0.5f, 0.5f)
                    )
                }
                if (details.route.lastOrNull() != null) {
                    map?.addMarker(
                        MarkerOptions()
                            .position(details.route.last())
                            .icon(BitmapDescriptorFactory.fromResource(TrailMarkers.endIcon(this@TrailDetailsActivity)))
                            .anchor(0.5f, 0.5f)
                    )

                }
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap
        // Each state pushed by the bus is mapped into a TrailDetailsModel and redrawn, so a rename
        // that reaches the store also updates this screen.
        pauseAction = MapsEventBus.dispatcher.subscribe { state ->
            this.updateTrailInfo(TrailDetailsMapper.map(state))
        }
    }

    private fun zoomToRoute(route: List<LatLng>) {
        if (route.isNotEmpty()) {
            val builder = LatLngBounds.Builder()
            route.forEach { point -> builder.include(point) }
            val bounds = builder.build()
            // Margin in pixels between the route's bounding box and the map edge; two points at
            // opposite corners sit 40 px inside the view.
            val padding = 40
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
            map?.moveCamera(cameraUpdate)
        }
    }

    private inner class DeleteLoaderCallbacks : LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> {

        override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {
            // Loading is cleared before the result is checked, so the indicator stops on both
            // success and error.
            MapsEventBus.dispatcher.dispatch(MapEvents.Loading(false))
            // value and error are checked separately, so a result carrying both would finish the
            // screen and also show the toast.
            if (data.value != null) {
                // On success the bus gets an empty trail name and the screen closes.
                MapsEventBus.dispatcher.dispatch(MapEvents.TrailNameSet(""))
                finish()
            }
            if (data.error != null) {
                val toast = Toast.makeText(this@TrailDetailsActivity, data.error!!.message, Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) {

        }

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<Boolean>> {
            // -1 is used both when args is null and when the id key is missing.
            val trailId = args?.getInt(trailIdKey, -1)
            return DeleteTrailLoader(this@TrailDetailsActivity, trailId ?: -1)
        }
    }

    /**
     * loadInBackground runs on the loader's worker thread and calls the trail repository from
     * AppComponent with the id captured at construction.
     */
    class DeleteTrailLoader(context: Context, private val trailId: Int) : BaseRemoteLoader<RemoteResult<Boolean>>(context) {

        override fun loadInBackground(): RemoteResult<Boolean> = this.loadDeleteResult()

        fun loadDeleteResult(): RemoteResult<Boolean> = AppComponent.get(context).trailRepository().deleteTrail(trailId)

    }

    private inner class RenameLoaderCallbacks : LoaderManager.LoaderCallbacks<RemoteResult<ResponseTrail>> {

        override fun onLoadFinished(loader: Loader<RemoteResult<ResponseTrail>>, data: RemoteResult<ResponseTrail>) {
            MapsEventBus.dispatcher.dispatch(MapEvents.Loading(false))
            if (data.value != null) {
                // Passes on the name from the server's response, which may be null, rather than
                // the name the user typed.
                MapsEventBus.dispatcher.dispatch(MapEvents.TrailRenamed(data.value?.name))
            }
            if (data.error != null) {
                val toast = Toast.makeText(this@TrailDetailsActivity, data.error!!.message, Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<ResponseTrail>>) {}

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<ResponseTrail>> {
            val trailId = args?.getInt(trailIdKey, -1)
            // An absent name becomes an empty string, so the loader always gets a non-null name.
            val trailName = args?.getString(trailNameKey, "")
            return RenameTrailLoader(this@TrailDetailsActivity, trailId ?: -1, trailName ?: "")
        }
    }

    /**
     * Same shape as DeleteTrailLoader, except it sends the trail id and the new name to
     * renameTrail.
     */
    class RenameTrailLoader(context: Context, private val trailId: Int, private val newName: String) : BaseRemoteLoader<RemoteResult<ResponseTrail>>(context) {

        override fun loadInBackground(): RemoteResult<ResponseTrail> = this.loadRenameResult()

        fun loadRenameResult(): RemoteResult<ResponseTrail> = AppComponent.get(context).trailRepository().renameTrail(trailId, newName)

    }

    /**
     * Fixed label returned to ScreenNameProvider, whatever trail is shown.
     */
    override fun getScreenName(): String {
        return "Trail Details"
    }

}

/*
 * Shows a finished trail's statistics and a map preview, and lets the user name and store the
 * trail or leave. Trail data comes from MapsEventBus. The subscription is made only after the map
 * signals readiness through the listener set in onMapReady. onPause invokes the function that
 * subscribe returned and clears mapReady. showTrail fills the text fields on every update but
 * draws bounds, path lines and markers only while mapReady is true. Save opens a name dialog whose
 * onRenamed result renames the current trail through the bus, stores it with the trail store and
 * finishes.
 */
package com.ixtabex.app.flow.maps.trails

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.b_2
import com.ixtabex.app.AppIds
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.dialogs.AlertDialogInfo
import com.ixtabex.app.dialogs.ConfirmDialog
import com.ixtabex.app.dialogs.NameInputDialog
import com.ixtabex.app.dialogs.PinDetailsListener
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.commonview.TitledTextView
import com.ixtabex.app.flow.maps.common.MapsEventBus
import com.ixtabex.app.flow.maps.common.TrailInfo
import com.ixtabex.app.util.component.AppComponent

class SaveTrailActivity : BaseActivity(), OnMapReadyCallback, PinDetailsListener, NameInputDialog.NameDialogListener {

    /**
     * Holds what MapsEventBus.subscribe returned; it runs on pause and stays set until the next
     * subscription replaces it.
     */
    private var onPauseCallback: (() -> Unit)? = null

    private var googleMap: GoogleMap? = null

    /**
     * Cached from the last shown trail so the name dialog opens prefilled; before any trail
     * arrives an empty string is used.
     */
    private var trailName: String? = null

    /**
     * Set only by the map listener and cleared on pause, so drawing waits until the map is ready
     * in the current resumed period.
     */
    private var mapReady = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_trails_save)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.menuSave -> {
                NameInputDialog.newInstance(trailName ?: "",
                        getString(R.string.GPS_Maps_Trail_Name),
                        resources.getInteger(R.integer.max_trail_length))
                        .show(supportFragmentManager, "")
                true
            }
            android.R.id.home -> {
                // This only shows the confirmation dialog; this handler never finishes the
                // activity itself.
                ConfirmDialog.newInstance(AlertDialogInfo(getString(R.string.General_Alert_Warning), getString(R.string.GPS_Maps_Trail_Exit_Without_Save), null, null))
                        .show(supportFragmentManager, "")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Closes the screen without storing anything here.
     */
    override fun onTrailSaved(trailName: String?) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        (supportFragmentManager.findFragmentById(R.id.mapPreview) as SupportMapFragment).getMapAsync(this)
    }

    override fun onPause() {
        super.onPause()
        onPauseCallback?.invoke()
        mapReady = false
    }

    override fun getScreenName() = "Trail Save"

    override fun onRenamed(newName: String) {
        MapsEventBus.dispatch(MapEvents.TrailRenamed(newName))
        // The rename is dispatched before the current trail is read from the bus state and handed
        // to the store.
        AppComponent.get(this).trailStore()
                .save(MapsEventBus.state.trails.current)
        finish()
    }

    override fun onDismissed() {
    }

    private fun showTrail(trail: TrailInfo) {
        // The title is written only when it differs, so repeated events with the same name leave
        // the action bar alone.
        if (supportActionBar?.title != trail.name) {
            supportActionBar?.title = trail.name
        }
        trailName = trail.name

        (findViewById<TitledTextView>(AppIds.ViewIds.trailDistance)).setValue(trail.distance)
        (findViewById<TitledTextView>(AppIds.ViewIds.trailTime)).setValue(trail.time)
        (findViewById<TitledTextView>(AppIds.ViewIds.trailPace)).setValue(trail.pace)
        (findViewById<TitledTextView>(AppIds.ViewIds.trailStartTime)).setValue(trail.startTime)
        (findViewById<TitledTextView>(AppIds.ViewIds.trailEndTime)).setValue(trail.endTime)

        // Before the map is ready only the text fields change; the map content appears on the
        // first update after readiness.
        if (mapReady) {
            fitBounds(trail.points)
            googleMap?.a(trail.pathLine)
            googleMap?.a(trail.pathBorder)
            // A one-point trail gets its start and end markers on the same spot; an empty trail
            // gets neither.
            trail.points.firstOrNull()?.let {
                googleMap?.addMarker(MarkerOptions().position(it)
                        .a(b_2.a(startMarkerIcon(this)))
                        .a(0.5f, 0.5f))
            }
            trail.points.lastOrNull()?.let {
                googleMap?.addMarker(MarkerOptions().position(it)
                        .a(b_2.a(endMarkerIcon(this)))
                        .a(0.5f, 0.5f))
            }
        }
    }

    override fun onMapReady(p0: GoogleMap?) {
        googleMap = p0
        googleMap?.uiSettings?.a(false)
        googleMap?.a(object : GoogleMap.d_2 {
            override fun a() {
                mapReady = true
                // Subscribing here rather than in onCreate means showTrail never tries to draw on
                // a map that is not ready yet.
                onPauseCallback = MapsEventBus.subscribe { showTrail(trailInfoOf(it)) }
            }
        })
    }

    private fun fitBounds(path: List<LatLng>) {
        // An empty path is skipped because a LatLngBounds.Builder with no included points cannot
        // build bounds.
        if (path.isNotEmpty()) {
            val b = LatLngBounds.Builder()
            path.let { for (t in it) b.include(t) }
            // 40 is the padding in pixels kept around the bounds.
            val update = CameraUpdateFactory.newLatLngBounds(b.build(), 40)
            googleMap?.a(update)
        }
    }

}

/*
 * Shows a trail while it is being recorded: onCreate starts PositionService, and this screen
 * forwards that service's local broadcasts to the SDK location tracker. The map and text views are
 * redrawn from each RecordingState that MapsDispatcherHelper publishes. While resumed, a Handler
 * sends RefreshTrail every updateIntervalMs, and onPause stops that loop, the chronometer and the
 * state subscription. The map arrives through onMapReady, so until then every map call in
 * updateTrail is skipped by the null-safe googleMap. Choosing the finish menu item ends the
 * recording, stops the service and moves on to SaveTrailActivity.
 */
package com.ixtabex.app.flow.maps.trails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.content.res.ResourcesCompat
import android.view.Menu
import android.view.MenuItem
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.k
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.mainflow.MapClusterRenderer
import com.ixtabex.app.flow.maps.redux.MapsDispatcherHelper
import com.ixtabex.app.flow.maps.redux.RecordingState
import com.ixtabex.app.flow.maps.sdk.UserLogoutListener
import com.ixtabex.app.util.extensions.AppComponent

class TrailRecordingActivity : BaseActivity(), OnMapReadyCallback, UserLogoutListener {

    /**
     * Set on every onResume and invoked on the matching onPause, so one subscription is live for
     * each time the screen is in the foreground.
     */
    private var unsubscribeAction: (() -> Unit)? = null

    /**
     * Null until onMapReady, and every use goes through ?., so state updates that arrive earlier
     * draw nothing on the map and add no markers.
     */
    private var googleMap: GoogleMap? = null
    private var clusterManager: ClusterManager<ClusterItem>? = null

    /**
     * Both are created anew on each onResume; onPause removes the Runnable from the Handler it was
     * posted to, which relies on onPause following that onResume.
     */
    private lateinit var timerHandler: Handler
    private lateinit var updater: Runnable

    // ### Line segments for current and alternate routes ###

    private var routeLine: k? = null
    /**
     * Each field holds only the object created by the latest updateTrail call; the previous one
     * has a() called on it before being replaced.
     */
    private var altRouteLine: k? = null

    // ### Starting and current markers ###

    private var startMarker: Marker? = null
    /**
     * startMarker is created once and never moved afterwards; currentMarker is created once and
     * then only has its position updated.
     */
    private var currentMarker: Marker? = null

    /**
     * Recreated by every onResume and unregistered only in onDestroy, so location broadcasts keep
     * being handled while the activity is paused.
     */
    private lateinit var locationReceiver : BroadcastReceiver

    // update every 10 sec
    private val updateIntervalMs : Long = 10 * 1000


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trails_recording)

        // start background service
        val intent = Intent(this, PositionService::class.java)
        // From API 26 a service must be started with startForegroundService, and it is then
        // expected to call startForeground shortly after; older versions use a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_finish_trail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Order: the FinishTrail event is sent, the position service is stopped,
            // SaveTrailActivity is launched and this screen finishes. Returning true marks the
            // item handled; any other item falls through to super.
            R.id.menuFinishTrail -> {
                // tell the state manager to end the recording
                MapsDispatcherHelper.send(MapEvents.FinishTrail())
                // stop background service
                stopService(Intent(this, PositionService::class.java))
                // start save trail activity
                launchActivity(SaveTrailActivity::class.java)
                // finish current activity
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // ###################### Callback for map loaded ######################

    override fun onMapReady(googleMap: GoogleMap?) {
        // getMapAsync is called on every onResume, so this can run more than once; each run
        // recenters the camera, builds a new ClusterManager and asks for clusters again.
        this.googleMap = googleMap

        // Center the map on startup
        val location = MapsDispatcherHelper.currentState().positionState().lastLocation()
        // Centers on the last known location from the position state, without animation; nothing
        // happens if there is no location yet.
        location?.let { centerCamera(LatLng(it.latitude, location.longitude), false) }
        this.googleMap?.c()?.b(false)

        // Init the cluster manager
        clusterManager = ClusterManager<ClusterItem>(this, this.googleMap)
        // The renderer gets this same manager and map. The map then receives the manager twice
        // through a(), once for each interface it is cast to.
        clusterManager?.setRenderer(MapClusterRenderer(this, this.googleMap, clusterManager))
        this.googleMap?.a(clusterManager as GoogleMap.a_2?)
        this.googleMap?.a(clusterManager as GoogleMap.e_2?)

        // Get cluster data
        MapsDispatcherHelper.send(MapEvents.LoadClusters())
    }

    // ###################### Lifecycle ######################

    override fun onResume() {
        super.onResume()

        // Start timer for periodic map updates
        timerHandler = Handler()
        // Runs once right away through post, then reposts itself every updateIntervalMs (10 * 1000
        // = 10000 ms), sending RefreshTrail each time until onPause removes it.
        updater = Runnable {
            MapsDispatcherHelper.send(MapEvents.RefreshTrail())
            timerHandler.postDelayed(updater, updateIntervalMs)
        }
        timerHandler.post(updater)


        // Listen for broadcast from background service
        registerLocationReceiver()

        // Subscribe for SDK events
        AppComponent.sdkManager(this).addLogoutListener(this)

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        // Subscribe for redux events
        unsubscribeAction = MapsDispatcherHelper.subscribe {
            // Every published state is converted with toRecordingState and fully redrawn;
            // updateTrail does not compare it with the previous state.
            updateTrail(toRecordingState(it))
        }
    }

    // ###################### Redux update ######################

    private fun updateTrail(b: RecordingState) {
        // Setup button listeners
        findViewById<ImageView>(R.id.ivMapShowMe).setOnClickListener {
            // The listener is set again on each update, so a tap centers on the position in the
            // most recent state and does nothing if that position is null.
            val loc = b.currentPosition()
            loc?.let{ centerCamera(LatLng(it.latitude, it.longitude), false) }
        }

        // ### Draw current route ###
        routeLine?.a()
        // If the map is not ready yet, the field becomes null, and the next update simply draws
        // again.
        routeLine = googleMap?.a(b.routeOptions())
        // Draw alternate route
        altRouteLine?.a()
        altRouteLine = googleMap?.a(b.alternateRouteOptions())

        // Render distance
        findViewById<TextView>(R.id.tvTrailDistance).text = b.distanceText()
        // Render pace
        findViewById<TextView>(R.id.tvTrailPace).text = b.paceText()
        // Stopping, setting base and starting again makes the displayed time count from the
        // state's timerBase, which Chronometer reads on the SystemClock.elapsedRealtime clock.
        findViewById<Chronometer>(R.id.tvTrailTime).stop()
        findViewById<Chronometer>(R.id.tvTrailTime).base = b.timerBase()
        findViewById<Chronometer>(R.id.tvTrailTime).start()

        // Set map type
        googleMap?.a(b.mapType())
        // Set map style day/night
        googleMap?.setMapStyle(MapStyleOptions(resources
                .getString(if(b.isDay()) R.string.google_map_day else R.string.google_map_night)))
        // Set control display to day/night
        findViewById<ImageView>(R.id.ivDayNight).setImageResource(
                if(b.isDay()) R.drawable.ic_map_day else R.drawable.ic_map_night)
        // Bound to this update's state b, so a tap emits on that state's dayNightToggle; the next
        // published state then replaces this listener and redraws the style and the icon.
        findViewById<ImageView>(R.id.ivDayNight).setOnClickListener(DayNightClickListener(b))


        // ### Add marker with starting point if not present ###
        if(startMarker == null && b.startPosition() != null) {
            // Added only once a start position is known and the map exists. If googleMap is null
            // the result is null, so the check runs again on the next update.
            startMarker = googleMap?.addMarker(MarkerOptions()
                    .position(b.startPosition())
                    .icon(BitmapDescriptorFactory.a(startPointIcon(this))).a(0.5f, 0.5f))
        }

        // ### Add marker with current position ###
        b.currentPosition()?.let { it ->
            if( currentMarker != null) {
                // An existing marker is moved rather than recreated; a null current position
                // leaves the marker where it was.
                currentMarker?.position = b.currentPosition()
            } else {
                currentMarker = googleMap?.addMarker(MarkerOptions()
                        .position(it)
                        .icon(BitmapDescriptorFactory.a(currentPositionIcon(this))).a(0.5f, 0.5f))
            }
        }

        // Apply day/night colors
        applyDayNightColors(b.isDay());
    }

    /**
     * true (day) gives black text and tint, false gives white. The text color is resolved without
     * a theme, while tint receives the color resource id rather than the resolved value.
     */
    private fun applyDayNightColors(dayNight: Boolean) {
        // Set text colors
        val iconColor = if (dayNight) android.R.color.black else android.R.color.white
        val c = ResourcesCompat.getColor(resources, iconColor, null)
        findViewById<TextView>(R.id.tvTrailDistance).setTextColor(c)
        findViewById<Chronometer>(R.id.tvTrailTime).setTextColor(c)
        findViewById<TextView>(R.id.tvTrailPace).setTextColor(c)

        // Set UI element colors
        AppComponent.tint(findViewById<TextView>(R.id.tvTrailDistance), iconColor)
        AppComponent.tint(findViewById<Chronometer>(R.id.tvTrailTime), iconColor)
        AppComponent.tint(findViewById<TextView>(R.id.tvTrailPace), iconColor)
    }

    // ###################### SDK Events ################

    override fun onUserLoggedOut() {
        // runOnUiThread makes the toast, the session clearing and finish run on the main thread,
        // whichever thread the SDK calls this from.
        runOnUiThread {
            Toast.makeText(this, getString(R.string.GPS_User_Was_Logged_Out), Toast.LENGTH_SHORT).show()
            AppComponent.sdkManager(this).clearSession()
            finish()
        }
    }

    // ###################### Cleanup ######################

    override fun onPause() {
        super.onPause()
        // Stop timer for periodic map updates
        timerHandler.removeCallbacks(updater)
        // Stop chronometer
        findViewById<Chronometer>(R.id.tvTrailTime).stop()
        // Unsubscribe redux events
        unsubscribeAction?.invoke()
    }

    /**
     * The isInitialized check avoids the exception a lateinit property throws when it is read
     * before assignment, which happens if the activity is destroyed without ever resuming.
     */
    override fun onDestroy() {
        // Stop listening for broadcasts from the background service
        if (::locationReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver)
        }
        super.onDestroy()
    }

    // ###################### Helpers ######################

    private fun centerCamera(position: LatLng, animate: Boolean) {
        // Builds a camera position aimed at position, with 12f passed to the builder's a().
        // animate picks b(update) over a(update), and both callers here pass false.
        val update = CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder()
                        .target(position)
                        .a(12f)
                        .build())
        if (animate) googleMap?.b(update)
        else googleMap?.a(update)
    }

    private fun registerLocationReceiver() {
        // Drop the receiver of an earlier resume so updates are not handled twice
        if (::locationReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver)
        }
        // An intent with keyLocation is forwarded to the SDK location tracker, and keyError is
        // shown as a toast. When both extras are present only the location is handled, and intents
        // with neither are ignored.
        locationReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.apply {
                    if (hasExtra("keyLocation")) {
                        val location = getParcelableExtra<Location>("keyLocation")
                        AppComponent.sdkManager(this@TrailRecordingActivity).locationTracker().updateLocation(location)
                    } else if(hasExtra("keyError")) {
                        Toast.makeText(this@TrailRecordingActivity,
                                getStringExtra("keyError"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // Only intents with exactly the action string "position broadcast", sent through
        // LocalBroadcastManager inside this app, reach the receiver.
        val filter = IntentFilter("position broadcast")
        val broadCastManager = LocalBroadcastManager.getInstance(this)
        broadCastManager.registerReceiver(locationReceiver, filter)
    }

    override fun getScreenName(): String {
        return "Trail Recording"
    }
}

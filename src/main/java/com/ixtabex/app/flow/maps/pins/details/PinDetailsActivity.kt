/*
 * Shows one pin's details next to a satellite map preview, and deletes the pin on request. Once
 * the map is ready, the screen subscribes to MapsEventBus and turns each delivered value into a
 * PinDetails that bindDetails draws; the subscription is released in onPause and made again on the
 * next resume. The Delete menu item opens a ConfirmDialog. reloadPin restarts a loader for the
 * current pin. When that loader reports success, the screen dispatches a DeletePin event and
 * closes.
 */
package com.ixtabex.app.flow.maps.pins.details

import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.rd.PageIndicatorView
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.dialogs.AlertDialogInfo
import com.ixtabex.app.dialogs.ConfirmDialog
import com.ixtabex.app.dialogs.PinDetailsListener
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.commonview.TitledTextView
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.flow.maps.pins.PinDetailsLoader
import com.ixtabex.app.flow.maps.store.ErrorMessages
import com.ixtabex.app.flow.maps.store.MapsEventBus
import com.ixtabex.app.util.ext.ViewUtils

class PinDetailsActivity : BaseActivity(), OnMapReadyCallback, PinDetailsListener {

    /**
     * Holds the function returned by MapsEventBus.subscribe in onMapReady; onPause invokes it, and
     * it stays null until the map has been ready once.
     */
    private var pauseCallback: (() -> Unit)? = null
    private var map: GoogleMap? = null
    /**
     * The details last drawn; bindDetails compares new values against it so an equal value from
     * the bus redraws nothing.
     */
    private var pinDetails: PinDetails? = null
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<RemoteResult<Pair<Boolean, Int>>> {

        override fun onLoaderReset(loader: Loader<RemoteResult<Pair<Boolean, Int>>>) {
        }

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<Pair<Boolean, Int>>> {
            // A missing bundle or a missing key both give -1, which is still passed to
            // PinDetailsLoader.
            val pinId = args?.getInt(EXTRA_PIN_ID, -1) ?: -1
            return PinDetailsLoader(pinId, context = this@PinDetailsActivity)
        }

        // The value and the error are checked independently. A value whose Boolean is true
        // dispatches DeletePin with its Int and closes the screen; a false value does nothing. Any
        // error is shown as a toast, with ErrorMessages turning its message into text.
        override fun onLoadFinished(loader: Loader<RemoteResult<Pair<Boolean, Int>>>, data: RemoteResult<Pair<Boolean, Int>>) {
            data.value?.apply {
                if (first) {
                    MapsEventBus.dispatch(MapEvents.DeletePin(second))
                    finish()
                }
            }
            data.error?.let {
                Toast.makeText(this@PinDetailsActivity, ErrorMessages.toText(this@PinDetailsActivity, it.message), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun getTitleText(): String = "Pin Details"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pins_details)
    }

    private fun bindDetails(details: PinDetails?) {

        // finish() does not return from the method; the safe call below is what skips the binding
        // when details is null.
        if (details == null) {
            finish()
        }

        details?.let {
            // An equal value leaves all views, the marker and the camera untouched, so repeated
            // bus deliveries do not reset the photo pager.
            if (it == pinDetails) return@let
            pinDetails = details
            findViewById<TextView>(R.id.pinName).text = details.name()
            findViewById<TextView>(R.id.pinTypeDescription).text = details.typeDescription()
            findViewById<TitledTextView>(R.id.pinDetails).setValue(details.details())
            findViewById<TitledTextView>(R.id.pinLatitude).setValue(details.latitude())
            findViewById<TitledTextView>(R.id.pinLongitude).setValue(details.longitude())
            val icon = BitmapDescriptorFactory.a(details.markerIcon())

            map?.run {
                // Clearing first keeps a single marker on the map, the one for the current pin.
                clear()
                addMarker(MarkerOptions().position(it.latLng()).a(it.name()).icon(icon))
            }

            // Zooms to level 17 on the pin; it does nothing while map is null.
            moveCamera(it.latLng())

            val photoView = findViewById<FrameLayout>(R.id.cntPhotos)
            // The photo container is hidden when the pin has no photos, and the pager setup below
            // is skipped.
            ViewUtils.setVisible(photoView, it.photos().isNotEmpty())

            if (it.photos().isNotEmpty()) {
                findViewById<ViewPager>(R.id.vpgrPhotos).apply {
                    adapter = PhotoPagerAdapter(this@PinDetailsActivity, it.photos())
                }

                findViewById<PageIndicatorView>(R.id.pageIndicatorView).apply {
                    count = it.photos().size
                    setSelection(0)
                }

                // Old listeners are removed first so that binding new details does not stack one
                // more listener on each bind.
                findViewById<ViewPager>(R.id.vpgrPhotos).clearOnPageChangeListeners()
                findViewById<ViewPager>(R.id.vpgrPhotos).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {}

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    // Keeps the dot indicator in step with the swiped page; a new bind resets both
                    // to page 0.
                    override fun onPageSelected(position: Int) {
                        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelection(position)
                    }

                })
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_pin_details, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Edit and Share only show a toast. Delete only opens the confirmation dialog under
     * TAG_DELETE_PIN_DIALOG; no loader starts here.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.menuEdit -> {
                Toast.makeText(this, "not ready yet", Toast.LENGTH_SHORT).show()
                true
            }
            R.id.menuDelete -> {
                val alertDialogInfo = AlertDialogInfo(
                        getString(R.string.General_Alert_Warning),
                        getString(R.string.GPS_Pins_Details_DeleteDialog_Text),
                        getString(R.string.General_Alert_Ok),
                        getString(R.string.General_Alert_Cancel))

                ConfirmDialog.newInstance(alertDialogInfo).show(supportFragmentManager, TAG_DELETE_PIN_DIALOG)
                true
            }
            R.id.menuShare -> {
                Toast.makeText(this, "not ready yet", Toast.LENGTH_SHORT).show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapPreview) as SupportMapFragment
        // The map is requested on every resume, so onMapReady runs again and subscribes anew after
        // onPause has invoked pauseCallback.
        mapFragment.getMapAsync(this)
    }

    override fun onPause() {
        super.onPause()
        pauseCallback?.invoke()
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap
        map?.uiSettings?.a(false)
        map?.setMapType(GoogleMap.MAP_TYPE_SATELLITE)

        // Each value the bus delivers is mapped by PinDetailsMapper.from; a null result closes the
        // screen via bindDetails.
        pauseCallback = MapsEventBus.subscribe {
            bindDetails(PinDetailsMapper.from(it, this))
        }
    }

    private fun moveCamera(latLng: LatLng) {
        val cameraPosition = CameraUpdateFactory.newLatLngZoom(latLng, 17f)
        map?.a(cameraPosition)
    }

    override fun reloadPin(pinId: String) {
        // The id comes from the current pin in the bus state, not from the pinId argument; with no
        // current pin, no load starts.
        val pin = MapsEventBus.state().pinHolder().currentPin()
        pin?.apply {
            val id = this.id
            val bundle = Bundle().apply { putInt(EXTRA_PIN_ID, id) }
            // restartLoader drops any earlier loader under PIN_DETAILS_LOADER_ID, so only the
            // latest request reaches onLoadFinished.
            supportLoaderManager.restartLoader(PIN_DETAILS_LOADER_ID, bundle, loaderCallbacks)
        }
    }

    override fun onDialogDismissed() {}

    companion object {
        private const val EXTRA_PIN_ID = "keyPinId"
        private const val PIN_DETAILS_LOADER_ID = 105
        private const val TAG_DELETE_PIN_DIALOG = "tagDeletePinDialog"
    }
}

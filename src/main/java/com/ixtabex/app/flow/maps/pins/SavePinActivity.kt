/*
 * Shows a form for saving a map pin, keeps it in step with the shared maps store, and submits the
 * pin through a loader. After the map fragment is ready, the activity subscribes to the store,
 * turns each MapState into a PinState and redraws from it; onPause drops the subscription. The
 * save menu item builds a RequestSavePin from store values and the two text fields and restarts
 * the loader, whose result either closes the screen or dispatches an error. Photos need camera
 * permission, a CapturePhoto dispatch and a camera app writing to the store's photo file.
 */
package com.ixtabex.app.flow.maps.pins

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.TextInputLayout
import android.support.v4.app.LoaderManager
import android.support.v4.content.FileProvider
import android.support.v4.content.Loader
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.ixtabex.app.AppIds.ViewIds
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.dialog.NameDialog.NameDialogListener
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.commonview.ClearableEditText
import com.ixtabex.app.flow.maps.commonview.ViewLocationVisibilitySetting
import com.ixtabex.app.flow.maps.events.CapturePhoto
import com.ixtabex.app.flow.maps.events.PhotoTaken
import com.ixtabex.app.flow.maps.events.SetSaving
import com.ixtabex.app.flow.maps.events.ShowError
import com.ixtabex.app.flow.maps.network.ErrorParser
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.flow.maps.network.RequestSavePin
import com.ixtabex.app.flow.maps.network.ResponsePin
import com.ixtabex.app.flow.maps.pins.views.PinPhotoView
import com.ixtabex.app.flow.maps.store.MapState
import com.ixtabex.app.flow.maps.store.MapsEventBus.MapsDispatcherHelper
import com.ixtabex.app.flow.maps.store.SavePinState
import com.ixtabex.app.util.Logger
import com.ixtabex.app.util.extensions.AppComponent
import com.ixtabex.app.util.extensions.ViewUtils

import java.io.File
import java.io.IOException

import pub.devrel.easypermissions.EasyPermissions

class SavePinActivity : BaseActivity(), OnMapReadyCallback, NameDialogListener, EasyPermissions.PermissionCallbacks {

    /**
     * Set in onMapReady from the store subscription and invoked in onPause to stop state updates.
     */
    private var unsubscribe: (() -> Unit)? = null
    private var map: GoogleMap? = null
    /**
     * Last state drawn; used only so applyState can skip a redraw when an equal state arrives.
     */
    private var state: PinState? = null
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Identifies the save loader, so onCreate can find a save still running and the menu can
     * restart it.
     */
    private val loaderId = 101
    /**
     * Kept in a field so the same callbacks object is given to both initLoader and restartLoader.
     */
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<RemoteResult<ResponsePin>> {
        override fun onLoadFinished(loader: Loader<RemoteResult<ResponsePin>>, data: RemoteResult<ResponsePin>) {
            // Saving ends whatever the outcome, so the saving flag is cleared before value or
            // error is handled.
            MapsDispatcherHelper.dispatch(SetSaving(false))
            data.value?.let {
                finish()
            }
            data.error?.let {
                // getLocalizedRes can give null for an unknown code; ShowError is still dispatched
                // with it, and the server message is then shown as a toast instead.
                val errorRes = ErrorParser.getLocalizedRes(this@SavePinActivity, it.code)

                MapsDispatcherHelper.dispatch(ShowError(errorRes))
                if (errorRes == null) {
                    val toast = Toast.makeText(this@SavePinActivity, it.message, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        }

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<ResponsePin>> {
            // args are expected to be the bundle from buildLoaderArgs, holding the request under
            // keyPinName.
            val request = args?.getSerializable(keyPinName) as RequestSavePin
            return PinSaveLoader(this@SavePinActivity, request)
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<ResponsePin>>) {
        }
    }

    private val photoRequestCode = 102

    private val keyPinName = "keyPinName"

    override fun screenName(): String = "Pin Save"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pins_save)
        // Reattaches only when a loader with this id already exists, such as a save started before
        // the activity was recreated; a new save is started only from the menu.
        if (supportLoaderManager.getLoader<RemoteResult<ResponsePin>>(loaderId) != null) {
            supportLoaderManager.initLoader(loaderId, null, loaderCallbacks)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean =
        if (item?.itemId == R.id.menuSave) {
            // restartLoader drops any earlier save and runs a new one with fresh arguments; then
            // the store is switched to saving, which hides the form.
            supportLoaderManager.restartLoader(loaderId, buildLoaderArgs(), loaderCallbacks)
            MapsDispatcherHelper.dispatch(SetSaving(true))
            true
        } else super.onOptionsItemSelected(item)

    private fun buildLoaderArgs(): Bundle {
        // Client, location and photos come from the store, while name and description are read
        // from the text fields at the moment of saving.
        val state: SavePinState = MapsDispatcherHelper.currentState().savePinState()
        val clientId = state.client().id()
        val lat = state.location().latitude
        val lng = state.location().longitude
        val name = findViewCached(ViewIds.edtPinName).let {
            (it as ClearableEditText).text.toString()
        }
        val description = findViewCached(ViewIds.edtPinDescription).let {
            (it as ClearableEditText).text.toString()
        }
        val photos = state.photos()
        val request = RequestSavePin(clientId, lat, lng, name, description, photos)
        val bundle = Bundle()
        bundle.putSerializable(keyPinName, request)
        return bundle
    }

    override fun onResume() {
        super.onResume()

        // The map is requested on every resume; the store subscription starts only when onMapReady
        // runs.
        val fragment = supportFragmentManager.findFragmentById(R.id.mapPreview)
                as SupportMapFragment
        fragment.getMapAsync(this)
    }

    override fun onPause() {
        super.onPause()

        // onMapReady subscribes again after the next resume.
        unsubscribe?.invoke()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera writes to the file passed as EXTRA_OUTPUT, so the path comes from the store,
        // set by CapturePhoto before launch, rather than from data.
        if (resultCode == Activity.RESULT_OK && requestCode == photoRequestCode) {
            val photoFile = MapsDispatcherHelper.currentState().savePinState().photoFile()
            photoFile?.let {
                MapsDispatcherHelper.dispatch(PhotoTaken(it))
            }
        }
    }

    private fun applyState(newState: PinState) {
        // Equal states are skipped, so repeated store notifications with the same content cause no
        // redraw.
        if (state != newState) {
            state = newState
            // Progress bar and form are shown in turn: while saving only the progress bar is
            // visible.
            ViewUtils.setVisible(findViewCached(ViewIds.pbSavePin) as ProgressBar, newState.isSaving())
            ViewUtils.setVisible(findViewCached(ViewIds.pinsMainContainer) as ScrollView, !newState.isSaving())
            // After the camera moves, the pin type row gets the type name and a new click listener
            // bound to this state, so clicks use its selectTypeAction.
            moveCamera(newState.location())
            (findViewCached(ViewIds.setPinType) as ViewLocationVisibilitySetting)
                .secondaryValue = newState.typeName()
            (findViewCached(ViewIds.setPinType) as ViewLocationVisibilitySetting)
                .clickListener = PinTypeClickListener(newState)
            (findViewCached(ViewIds.nameInputLayout) as TextInputLayout).error = newState.nameError()

            val bitmap = BitmapDescriptorFactory.a(newState.markerIcon())
            // Clearing first leaves a single marker at the current location.
            map?.clear()
            map?.addMarker(
                MarkerOptions()
                    .position(newState.location())
                    .a(newState.typeName())
                    .icon(bitmap)
            )

            (findViewCached(ViewIds.btnAddPhotos) as Button).setOnClickListener {

                // Without camera permission, ask for it and stop; request code 1006 is matched in
                // b, which clicks this button again.
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.GPS_CameraPermission_PinPhoto),
                        1006, Manifest.permission.CAMERA)
                    return@setOnClickListener
                }

                // The store records the target file before the camera starts, so onActivityResult
                // can read it back.
                MapsDispatcherHelper.dispatch(CapturePhoto(newState.photoFile()))
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Nothing is launched if no app handles the capture intent or the state has no
                // photo file.
                if (takePictureIntent.resolveActivity(packageManager) != null) {
                    try {
                        val photoFile: File? = newState.photoFile()
                        photoFile?.let {
                            // The authority must match a FileProvider declared in the manifest;
                            // the URI lets the camera app write into the app's file.
                            val photoURI = FileProvider.getUriForFile(this,
                                "com.ixtabex.app.provider",
                                it)
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            startActivityForResult(takePictureIntent, photoRequestCode)
                        }
                    } catch (ex: IOException) {
                        Logger.d(ex.localizedMessage)
                    }
                }
            }
            (findViewCached(ViewIds.btnAddPhotos) as Button).isEnabled = newState.canAddPhotos()
            (findViewCached(ViewIds.photoContainer) as LinearLayout).removeAllViews()
            // The add button was just enabled only if canAddPhotos holds, and the container
            // emptied; it is refilled with one PinPhotoView per photo pair on each state change.
            newState.photos().forEach {
                val imgView = PinPhotoView(this)
                imgView.bind(it.first, it.second)
                (findViewCached(ViewIds.photoContainer) as LinearLayout).addView(imgView)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions then calls back into this activity as its PermissionCallbacks.
        EasyPermissions.onRequestPermissionsResult(
            requestCode, permissions, grantResults, this)
    }

    override fun b(requestCode: Int, list: MutableList<String>) {
        // For request 1006 the add-photos click is repeated, so the capture proceeds without
        // another tap.
        if (requestCode == 1006) {
            //check for camera granted and retry
            (findViewCached(ViewIds.btnAddPhotos) as Button).let {
                it.performClick()
            }
        }
    }

    override fun a(requestCode: Int, perms: MutableList<String>?) {
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap
        map?.uiSettings?.a(false)
        map?.mapType = GoogleMap.MAP_TYPE_SATELLITE
        // Subscribing only after the map exists means markers and camera moves in applyState have
        // a map to act on.
        unsubscribe = MapsDispatcherHelper.subscribe { newState: MapState ->
            applyState(PinStateFactory.createPinState(newState, this@SavePinActivity))
        }
    }

    private fun moveCamera(lng: LatLng) {
        map?.a(CameraUpdateFactory.newLatLngZoom(lng, 17f))
    }

    /**
     * Runs the save through the pins API from the app component and returns its RemoteResult
     * unchanged to onLoadFinished.
     */
    class PinSaveLoader(context: Context, private val request: RequestSavePin)
        : BaseRemoteLoader<RemoteResult<ResponsePin>>(context) {
        override fun loadInBackground(): RemoteResult<ResponsePin> =
            AppComponent.from(context).pinsApi().savePin(request)
    }

    override fun onNameChanged(newName: String) {
    }

    /**
     * Looks each id up once with findViewById and returns the cached view afterwards, for the life
     * of the activity.
     */
    private fun findViewCached(id: Int): View {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        return viewCache!!.getOrPut(id) { findViewById(id) }
    }
}
